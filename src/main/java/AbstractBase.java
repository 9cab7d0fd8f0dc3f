import java.util.Vector;

/**
 * A collection of ASN1 encodable objects
 */

public class AbstractBase {
    
    /**
     * Elements are kept in insertion order.
     */
    private Vector elements = new Vector();
    
    public AbstractBase() {
        ;
    }
    
    /**
     * add
     *
     * @param element Encodable
     */
    public void add( Encodable element ) {
        this.elements.addElement( element );
    }
    
    /**
     * get
     *
     * @param index int
     * @return Encodable
     */
    public Encodable get( int index ) {
        // An index outside 0..size()-1 throws from Vector.
        return (Encodable) this.elements.elementAt( index );
    }
    
    /**
     * size
     *
     * @return int
     */
    public int size() {
        return elements.size();
    }
    
}
