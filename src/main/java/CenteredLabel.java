/**
 * Paints a hint at the center of an empty list.
 */
class CenteredLabel implements Layouter {

    private final FileListView owner;
    
    /**
     * Create a new instance.
     */
    CenteredLabel(final FileListView owner) {
        
        this.owner = owner;
    }
    
    /**
     * Draw hints at the center of the screen.
     */
    public void layout(Canvas canvas, Box b) {

        // The hint is drawn only when the list is empty.
        if ( owner.getCount() > 0 ) {
            
            //  list is not empty, skip
            return;
        }

        final String text = Messages.instance().get( 81 );
        
        //  center the text
        Rect bounds = b.getBounds();
        int left = b.getX();
        int top = b.getY();
        
        int x = left + bounds.getWidth() / 2;
        int y = top + bounds.getHeight() / 2;
        
        //  set font
        Font font = Font.getDefault();
        
        //  set x and y centered on the text
        int width = font.stringWidth(text);
        int height = font.getHeight();
        
        // Shifts by half the text size so the text is centered, e.g. width 80 moves x left by 40.
        x = x - width / 2;
        y = y - height / 2;

        //  set font
        canvas.setFont(font);
        
        //  save current color
        int previous = canvas.getColor();
        
        //  paint
        canvas.setColor(0x00555555);
        canvas.drawString(text, x, y);
        
        //  restore color
        canvas.setColor(previous);
    }
}
