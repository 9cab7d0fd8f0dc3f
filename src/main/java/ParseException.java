/**
 * Exception thrown while parsing.
 */
public class ParseException extends Exception {

    /** if not null, the source exception */
    protected Throwable cause;

    /** the line number */
    protected int line = -1;

    /** the column number */
    protected int column = -1;

    /**
     * Create a new instance.
     * 
     * @param message   the error message
     * @param errorLocation the location
     * @param nestedException the cause
     */
    public ParseException( String message, Position errorLocation, Throwable nestedException ) {

        //  call super to init message
        super( ( message == null ? "" : ( message + " " ) ) +
                                ( errorLocation == null ? "" : ( "(position:" + errorLocation.getOffset() + ") " ) )
                + ( nestedException == null ? "" : ( "caused by: " + nestedException ) ) );

        // Line and column are set only when a location exists; the message shows only the offset.
        if ( errorLocation != null ) {

            line = errorLocation.getLine();
            column = errorLocation.getColumn();
        }
        
        cause = nestedException;
    }

    /**
     * Print object to stderr using the cause.
     */
    public void printStackTrace() {
        
        if ( cause == null ) {
            
            super.printStackTrace();
            
        } else {
            
            // Locking System.err keeps the header and nested trace from interleaving with other
            // threads' output.
            synchronized ( System.err ) {

                System.err.println( super.getMessage() + "; nested exception is:" );
                cause.printStackTrace();
            }
        }
    }
}
