/**
 * Text input used to edit the keyboard buffer.
 */
public class TextEditor extends TextInput implements Listener2 {

    private static final Logger log = Logger.getLogger(TextEditor.class);
    
    //	parent and/or target component
    private TextEditorPanel model;
    
    //	flag set if editor is active
    private boolean editing = false;
    
    /**
     * Create a new instance.
     * 
     * @param model    the target panel where entered text will be sent to
     */
    TextEditor( TextEditorPanel model ) {
        
        this.model = model;
        
        addListener( this );
    }

    /**
     * Show the current keyboard buffer contents as String.
     */
    void startEditing() {

        if ( log.isDebugEnabled() ) {
                
            log.debug( "init editing." );
        }
        
        StringBuffer line = new StringBuffer();
        
        KeyLabel[] keys = model.getLineBuffer().getChars();
        
        for ( int n = 0; n < keys.length; n++ ) {
            
            // A \c marker goes before each enabled key, so parseKeys must read the same marker
            // when the text comes back.
            if ( keys[ n ].enabledFlag ) {
                
                line.append( "\\c" );
            }
            
            line.append( keys[ n ].key );
        }
        
        //	enable initial output
        editing = false;
        
        setText( line.toString() );
        
        //	input succeeded
        editing = true;
        
        editNative();
    }

    /**
     * No action required.
     */
    public void onEvent( Event event ) {
    }
    
    /**
     * Decode text and insert into the keyboard keys line buffer.
     * 
     * @param text  the control code and cursor tagged text
     */
    public void setText( String text ) {
        
        super.setText( text );
        
        if ( !editing ) {
            
            //	ignore these pre-edit events
            return;
        }
        
        // Cleared first, so an edit is applied only once per startEditing.
        editing = false;
        
        if ( model != null ) {

            // A null text is treated as empty, which clears the buffer and sends no characters.
            KeyLabel[] entered = model.parseKeys( text == null ? "" : text );

            if ( log.isDebugEnabled() ) {

                log.debug( "editing complete, input accepted. #" + entered.length );
            }
            
            //	override the current content
            model.getLineBuffer().clear();
            
            if ( entered.length > 0 ) {
                    
                //	now write all chars at once
                model.sendChars( entered, true );
            }
        }
    }
}
