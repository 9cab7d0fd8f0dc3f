/**
 * Painted icon for list entries.
 */
class PaintedIcon extends LabelComponent {
    
    private final DoxParser parentTable;
        
    PaintedIcon(DoxParser parentTable, String string ) {
        
        super( string );
        this.parentTable = parentTable;
    }
    
    public void applyStyle( Canvas g ) {
        
        // Switches to local coordinates for the triangle; the closing reverse translate restores
        // the origin for later painting.
        g.translate( getLeft(), getTop() );

        g.setColor( 0x018EE8 );        
        
        // A quarter of the preferred height, so a height of 20 gives x 5 and y 10.
        int x = ( getPreferredHeight() / 4 );
        int y = x * 2;
        
        g.fillTriangle( x, y, x, x );

        g.translate( -getLeft(), -getTop() );
    }
}
