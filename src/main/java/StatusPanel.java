/**
 * Window that shows a status message with a header above it, a progress strip below it and a bar
 * of buttons built from toolbar items. The constructor nests the header, the scrollable message
 * area and the footer in a center panel, and puts the button bar at the south. Methods that change
 * the message, header or items check for the event thread. From any other thread they pass the
 * work to invokeLater as a small task object. The footer carries a ProgressBorder, which
 * setPercent and setFillColor repaint; percent and fillColor are exposed through static accessors.
 */
public class StatusPanel extends BrowserWindow implements ConnectionListener {
	
	
	
	private TextPanel messageLabel;
	private LabelComponent headerPanel = new LabelComponent();
	private LabelComponent footerPanel = new LabelComponent();
	private int fillColor = 102120;
	/**
	 * Stays -1 until setPercent is first called.
	 */
	private int percent = -1;
	private Panel centerPanel = new Panel(new Gap());
	protected ScrollableContainer contentPanel = new ScrollableContainer(new BorderLayout(BorderLayout.Y_AXIS));
	private MainApp host;
	/**
	 * Time of the last throttled repaint, in milliseconds. Because it starts at 0, the first
	 * throttled call always repaints.
	 */
	private long lastUpdateTime = 0;
	protected Panel buttonBar;
	protected Panel itemList;
	private ObjectList items = new ObjectList();
	/**
	 * Kept so that items added later by addItem get the same listener.
	 */
	private Listener2 listener;

	public StatusPanel(MainApp host){
		super(host);
		super.setLayout(new Gap());
		this.host = host;

		// Footer width: the device width less 10.
		int fontWidth = Device.getInstance().getWidth() - 10;

		// Style and add the footer panel
		footerPanel.getUnselectedStyle().setBorder(new ProgressBorder(this,null));
		// The footer is half a font line tall.
		footerPanel.setPreferredSize(new Rect(fontWidth,getStyle().getFont().getHeight()/2));
		footerPanel.setFocusable(false);

		// Content for the main screen properties.
		messageLabel = new TextPanel();
		messageLabel.getUnselectedStyle().setBorder((Border)null);
		messageLabel.setFocusable(false);
		contentPanel.setFocusable(true);
		contentPanel.setScrollableX(false);
		contentPanel.setScrollableY(true);
		contentPanel.setScrollVisible(true);
		contentPanel.getSelectedStyle().setBgColor(102120);
		setScrollable(false);

		headerPanel.setFocusable(false);
		styleComponent(messageLabel.getSelectedStyle());
		styleComponent(centerPanel.getSelectedStyle());
		styleComponent(footerPanel.getSelectedStyle());
		styleComponent(headerPanel.getSelectedStyle());
		styleComponent(messageLabel.getUnselectedStyle());
		styleComponent(centerPanel.getUnselectedStyle());
		styleComponent(footerPanel.getUnselectedStyle());
		styleComponent(headerPanel.getUnselectedStyle());

		// Half a font line, used for all four content-pane margins.
		int slotHeight = getStyle().getFont().getHeight()/2;
		int margins = slotHeight;
		FrameBorder frameBorder = new FrameBorder(this,null);
		getSelectedStyle().setBorder(frameBorder);
		getUnselectedStyle().setBorder(frameBorder);
		getContentPane().getUnselectedStyle().setMargin(slotHeight,slotHeight,margins,margins);
		getContentPane().getUnselectedStyle().setPadding(0,0,0,0);

		// Add the content.
		contentPanel.add((Object)"Center",(StatusEvent)messageLabel);
		centerPanel.add((Object)"North",(StatusEvent)headerPanel);
		centerPanel.add((Object)"Center",(StatusEvent)contentPanel);
		centerPanel.add((Object)"South",(StatusEvent)footerPanel);
		centerPanel.setFocusable(false);
		centerPanel.setScrollable(false);
		super.add((Object)"Center",(StatusEvent)centerPanel);

		// Create the buttonBar.
		buttonBar = new Panel(new FlowLayout(1,1));
		itemList = new Panel(new WrappingLayout(this,4));

		// Put the things in the right place.
		buttonBar.addComponent(itemList);
	
		// Add the buttonBar to the main screen
		add((Object)"South",(StatusEvent)buttonBar);
	}

	public TextPanel getMessageLabel(){
		return messageLabel;
	}

	public Panel getCenterPanel(){
		return centerPanel;
	}

	public MainApp getController() {
	    return host;
	}

	private void styleComponent(EventData component){
		component.setBgColor(0xDDDDDD);
		component.setFgColor(0x555555);
	}
	
	public void setFillColor(int fillColor){
		this.fillColor = fillColor;
		footerPanel.repaint();
	}
	
	public void setPercent(int percent, boolean throttle){
		this.percent = percent;
		// The percent is stored on every call. Values of 0 or less and 100 or more repaint at
		// once, so the start and end of progress are never dropped.
		if(percent <= 0 || percent >= 100){
			footerPanel.repaint();
			return;
		}
		long currentTime = System.currentTimeMillis();
		// Throttled calls repaint at most once per second. With calls at 0 ms, 500 ms and 1200 ms,
		// the second only stores its value and the third repaints.
		if(throttle && currentTime - lastUpdateTime < 1000){
			return;
		}
		lastUpdateTime = currentTime;
		footerPanel.repaint();
	}
	
	public void setPercentNow(int percent){
		// Passes throttle true, so this call goes through the same once-per-second limit.
		setPercent(percent, true);
	}
	
	public void setHeader( String header ) {
		if ( header == null ) { 
			header = ""; 
		}
		// Layout is redone only when the previous header was empty; a change from one non-empty
		// header to another only sets the text.
		boolean wasEmpty = headerPanel.getText().length() == 0;
		headerPanel.setText( header );
		if ( wasEmpty ) {
			// Off the event thread the revalidation is deferred through HeaderLayoutTask, though
			// the text above is already set.
			if ( !Device.getInstance().isEventThread() ) {
				Device.getInstance().invokeLater( new HeaderLayoutTask( this ) );
			} else {
				revalidate();
			}
		}
	}

	public void setListener( Listener2 listener ) {
		super.setListener( listener );
		this.listener = listener;
	    Object item;
		int count = itemList.getComponentCount();
	    // Buttons already in the bar get the new listener directly; components that are not a
	    // ChoiceList are skipped.
	    for ( int i = 0 ; i < count ; i++ ) {
			item = itemList.getComponentAt( i );
	        if ( item instanceof ChoiceList ) {
	    		((ChoiceList)item).listener = listener;
	    	}
	    }  
	}

	public void setItems( final Widget[] newItems, final Listener2 newListener ) {
		// From another thread the whole call is run again later on the event thread.
		if ( !Device.getInstance().isEventThread() ) {
			Device.getInstance().invokeLater( new ItemsUpdateTask(this,newItems,newListener) );
			return;
		}
		// The listener is set before the items are rebuilt, so each new ChoiceList is created with
		// it.
		setListener( newListener );
		removeAllItems();
		// Back and default commands are reset; addItem sets the back command again for a flat or
		// pending item.
		setBackCommand( (Widget)null );
		setDefaultCommand( (Widget)null );
		for ( int i = 0 ; i < newItems.length ; i++ ) {
			addItem( newItems[i] );
		}
	}

	protected void onValidate(){
		super.onValidate();
		revalidate();
	}

	/** Add a new toolbar item */
	public void addItem( Widget item ){
		// items is null only before this class's field initializers have run, that is, during the
		// superclass constructor; then nothing is added.
		if ( items == null ) {
			return;
		}
		// Throws ClassCastException for anything but a ToolItem.
		ToolItem toolItem = (ToolItem)item;
		if ( toolItem.isFlat() || toolItem.isPending() == true ) setBackCommand( toolItem );
		ChoiceList choiceList = new ChoiceList( getController(), getController().getSkin(), toolItem.getLabel(), toolItem, listener );
		itemList.addComponent( choiceList );
		items.add( choiceList );
		// Focus moves to the first button after every add, not to the new one.
		setFocused( itemList.getComponentAt(0) );
	}

	/** Remove all toolbar items */
	public void removeAllItems(){
		super.removeAllItems();
		// The back command is cleared even when items is null.
		setBackCommand( (Widget)null );
		if ( items == null ) {
			return;
		}
		itemList.removeAll();
		items.clear();
		revalidate();
	}


	/** Remove a toolbar item */
	public void removeItem( Widget item ){
		super.removeItem(item);
		if ( getBackCommand() == item ) {
			setBackCommand( (Widget)null );
		}
		if ( items == null ) {
			return;
		}
		ChoiceList choiceList;

		// Matches by label, so the first button whose label equals the item's label is removed; an
		// item that is not a ToolItem removes nothing.
		for ( int i = 0; i < items.getSize(); ++i ) {
			choiceList = (ChoiceList)items.get(i);
			if ( item instanceof ToolItem
				 &&
				 choiceList.getLabel().equals( ((ToolItem)item).getLabel() ) )
			{
				items.removeAt(i);
				itemList.removeComponent( choiceList );
				revalidate();
				break;
			}
		}
	}

	public void clearMessage(){
		setMessage("");
	}

	public void setMessage(String message){
		if(!Device.getInstance().isEventThread()){
			Device.getInstance().invokeLater(new MessageUpdateTask(this,message));
			return;
		}
		messageLabel.setText(message);
		revalidate();
	}

	public Screen getTarget(){
		return this;
	}

	/**
	 * Log lines of a connection are shown as the message.
	 */
	public void log(String message){
		// Goes through setMessage, so log lines from other threads are passed to the event thread.
		setMessage(message);
	}

	public Screen getHandle(){
		return this;
	}

	// Access to private state for helper classes
	static TextPanel messageLabelOf(StatusPanel panel){
		// These accessors read the private fields directly, with no hop to the event thread.
		return panel.messageLabel;
	}

	static int getPercentOf(StatusPanel panel){
		return panel.percent;
	}

	static int getFillColorOf(StatusPanel panel){
		return panel.fillColor;
	}
	
}
