/**
 * Timer task that paints the keyboard after the given interval.
 */
class TimedCheck implements TimedTask {

	final Screen timer;
    private final TextEditorPanel owner;

	/** Create a new instance. */
	TimedCheck( TextEditorPanel owner ) {
	
		this.owner = owner;
        this.timer = this.owner.getScreen();
	}

	/**
	 * Checks whether the flash time has passed; if so, the task removes
	 * itself from the timer and clears the owner's scroll task.
	 * 
	 * @return true
	 */
	public boolean tick() {

		//	check if this is repainted
		boolean valid = System.currentTimeMillis() < TextEditorPanel.flashTimeOf(owner);

		// Once the flash time has passed, the task removes itself and clears the scroll task, then
		// still returns true.
		if (!valid) {

			timer.remove(this);

			//	stop flashing period
			TextEditorPanel.setScrollTask(owner, null);

			return true;

		}

		return valid;
	}

	/**
	 * Paint the owner if no scroll task is active.
	 */
	public void draw( Canvas canvas ) {

		// Paints only when no scroll task is set.
		if (TextEditorPanel.scrollTaskOf(owner) == null) {

			//	the counter has expired; paint unhighlighted
			owner.paint(canvas);
		}
	}
}
