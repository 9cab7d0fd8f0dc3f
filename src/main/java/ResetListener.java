/**
 * Listener that forwards each state change to its parent class and, when the state is
 * STATUS_DISPLAYED, sets the background painter of both the selected and unselected styles of the
 * target activity to null.
 */
class ResetListener extends Listener {

	private final Activity target;
	private final LaunchTask source;

	ResetListener(LaunchTask source, Activity target) {
		this.source = source;
		this.target = target;
	}

	public void onStateChanged(Activity activity, int state, String message) {
		super.onStateChanged(activity, state, message);
		// STATUS_DISPLAYED removes the layouts from both panels of the target activity.
		if (state == Activity.STATUS_DISPLAYED) {
			this.target.getUnselectedStyle().setBackgroundPainter((Layouter) null);
			this.target.getSelectedStyle().setBackgroundPainter((Layouter) null);
		}
	}
}
