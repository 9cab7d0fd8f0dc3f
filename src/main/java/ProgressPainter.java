	/**
	 * Draws a progress bar into the box: a light grey background, then a bar in the owner's fill
	 * colour whose width is the owner's percent of the box width, drawn only when the percent is
	 * from 1 to 100.
	 */
	class ProgressPainter implements Layouter {
		private final StatusPanel owner;

		private ProgressPainter(StatusPanel owner) {
			this.owner = owner;
		}
		
		public void layout(Canvas canvas, Box box) {
			int percent = StatusPanel.getPercentOf(this.owner);
			int fillColor = StatusPanel.getFillColorOf(this.owner);
			
			canvas.setClip(box.getX(), box.getY(), box.getSize().getWidth(), box.getSize().getHeight());
			canvas.translate(box.getX(), box.getY());
			
			if(box.getSize().getWidth() > 0 && box.getSize().getHeight() > 0) {
				canvas.setColor(0xdddddd);
				canvas.fillRect(0, 0, box.getSize().getWidth(), 
						box.getSize().getHeight());
				
				if(percent > 0 && percent <= 100) {
					// For example 50 percent of a box 200 wide gives a bar 100 wide.
					int width = (StatusPanel.getPercentOf(owner) * box.getSize().getWidth()) / 100;
					canvas.setColor(fillColor);
					canvas.fillRect(0, 0, width, box.getSize().getHeight());
				}
			}
			canvas.translate(-box.getX(), -box.getY());
		}

		ProgressPainter(StatusPanel owner, AccessTag tag) {
			this(owner);
		}
	}
