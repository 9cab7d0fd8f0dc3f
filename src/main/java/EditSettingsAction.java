/**
 * Tool item that opens a dialog when activated.
 */
class EditSettingsAction extends ToolItem {
    
    private final ContainerPanel owner;
    
    /**
     * Create a new instance.
     *
     */
    EditSettingsAction( ContainerPanel owner, String name, Bitmap bmp ) {

        super(name, bmp);
        this.owner = owner;
    }

    /**
     * Show the dialog.
     *
     */
    public void handleEvent(Event e) {
        
        super.handleEvent( e );
        
        // The prompt's own bar offers no exit item.
        StatusPanel inputForm = new StatusPanel( ContainerPanel.getController( owner ) );
        ( ( ContainerPanel ) inputForm.getMenuBar() ).setEditable(false);
        
        inputForm.setHeader(Messages.instance().get(78));
        inputForm.setMessage(Messages.instance().get(82));
        
        ToolItem ok = new ToolItem( Messages.instance().get( 30 ), ContainerPanel.getController( owner ).getOkImage() );
        ToolItem rotate = new ToolItem( Messages.instance().get( 27 ), ContainerPanel.getController( owner ).getRotate270Image() );
        rotate.setFlat( true );

        // Items are added in this order, rotate before ok; the listener gets the ok item to tell
        // the two apart.
        inputForm.addItem(rotate);
        inputForm.addItem(ok);
        inputForm.setListener(new OptionListener(this, ok));
        // showWindow is called here to open the dialog; the same call shows the dialog in the
        // other windows too.
        inputForm.showWindow();
    }

    /**
     * Help method for when a nested class needs to access the
     * members of another class.
     * 
     * @param win the wrapper action
     * @return  the owner object
     */
    static ContainerPanel getOwner(EditSettingsAction win) {

        // Static accessor so listener classes can reach the private owner.
        return win.owner;
    }
}
