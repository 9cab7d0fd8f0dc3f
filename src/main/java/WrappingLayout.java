class WrappingLayout extends SpacedLayout {
	
	private final StatusPanel dialog;

	WrappingLayout(StatusPanel dialog, int defaultSpacing) {
		super(defaultSpacing);
		this.dialog=dialog;
	}
  
	public Rect getPreferredSize(Panel panel) {
		int rowWidth=0;
		int fullWidth=panel.getWidth();
		
		int rowHeight=0;
    
		for (int i=0, amount=panel.getComponentCount(); i<amount; ++i) {
			StatusEvent item=panel.getComponentAt(i);
      
			// Height of the first row 
			if (rowHeight==0) {
				// The first row's height comes from the first item. Every new row adds the height,
				// including vertical margins, of the item that wraps.
				rowHeight = item.getPreferredHeight()+item.getStyle().getMargin(0)+item.getStyle().getMargin(2); 
			}
			
			int itemWidth=item.getPreferredWidth()+item.getStyle().getMargin(3)+item.getStyle().getMargin(1);
			
			// An item wider than the panel still opens a new row, even when the current row is
			// empty, which adds a row of height.
			if (rowWidth+itemWidth>fullWidth) { // WE NEED A NEW ROW
				rowHeight+=item.getPreferredHeight()+item.getStyle().getMargin(0)+item.getStyle().getMargin(2);
				rowWidth=0;
			} 
      
			rowWidth+=itemWidth;
		}
		
		// The width asked for is the whole dialog's, so the bar of items spans the width it is given.
		return new Rect(dialog.getWidth(),rowHeight+panel.getStyle().getPadding(0)+panel.getStyle().getPadding(2));
    
		
	}
}
