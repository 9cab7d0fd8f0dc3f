/**
 * Builds a vertical form of labelled rows (text fields, choice lists and check boxes) and tracks
 * their values. Each add method puts a row's control, type code and flag at the same index of
 * three parallel lists. hasChanges, snapshotValues and validate walk those lists together. When
 * the form is shown, it snapshots the values if rows were added since the last show, registers a
 * change-watching timer with its window and rebuilds the keyboard focus links between rows. Hiding
 * the form unregisters the timer.
 */
public class OptionForm extends Panel{
	
	/**
	 * The Class object is cached in the static classRef on first use and reused after that.
	 */
	private static final Logger log = Logger.getLogger(OptionForm.classRef == null ? (OptionForm.classRef = OptionForm.class) : OptionForm.classRef);
	/**
	 * Per-row type code: 0 for a read-only text field, 1 for an editable one, 2 for a check box
	 * and 3 for a choice list. Each entry is index-aligned with controls.
	 */
	protected ObjectList valueTypes = new ObjectList();
	/**
	 * Per-row flag that validate treats as "required". It holds a text field's isInteger argument
	 * and false for every other row.
	 */
	protected ObjectList enabledFlags = new ObjectList();
	protected ObjectList controls = new ObjectList();
	/**
	 * Values taken by snapshotValues, one per row in row order; hasChanges compares the current
	 * values against them.
	 */
	private ObjectList savedValues = new ObjectList();
	private MainApp context;
	private BrowserWindow panel;
	private long lastEventTime = 0;
	/**
	 * Every add method sets this and onShow clears it, so the snapshot is retaken only after rows
	 * were added. It starts true, so the first show always takes a snapshot.
	 */
	private boolean dirty = true;
	protected long refreshDelay = 1000;
	private final TimedTask changeListener;
	private boolean buttonsVisible = true;
	private boolean saveEnabled = true;
	static Class classRef;

	public OptionForm(MainApp context, BrowserWindow panel){
		super(new BorderLayout(BorderLayout.Y_AXIS));
		this.context = context;
		this.panel = panel;
		getSelectedStyle().setPadding(10, 10, 10, 10);
		getUnselectedStyle().setPadding(10, 10, 10, 10);
		// Created once and reused: onShow registers it with the window and onHide unregisters it.
		changeListener = new DirtyTimer(this);
		setFocusable(false);
	}
	
	protected BrowserWindow getPanel(){
		return panel;
	}
	
	public MessageHandler addTextField(String message, boolean editable, boolean allowBlank, boolean isInteger, String description, Bitmap content){
		dirty = true;
		// The isInteger argument is stored here, and validate later reads it as this row's
		// required flag.
		enabledFlags.add(new Boolean(isInteger));
		// Code 1 for an editable field and 0 otherwise; validate checks for a number only under
		// code 1.
		valueTypes.add(new Integer(editable ? 1 : 0));
		MessageHandler field = new MessageHandler(this, context, message, editable, allowBlank, isInteger, description, content, panel);
		controls.add(field);
		addComponent(field);
		return field;
	}
	
	public void addSpacer(){
		// The spacer is not added to controls, so it shifts no index in the parallel lists. It
		// spans the device width and is one font line tall.
		LabelComponent label = new LabelComponent();
		label.getStyle().setBgTransparency(0);
		label.setPreferredSize(new Rect(Device.getInstance().getWidth(), getStyle().getFont().getHeight()));
		addComponent(label);
	}
	
	public ToolbarPanel addChoice(String message, String[] choices, String description, Bitmap content){
		return addChoiceWithListener(message, choices, description, content, null);
	}

	public ToolbarPanel addChoiceWithListener(String message, String[] choices, String description, Bitmap content, CommandListener actionListener){
		dirty = true;
		enabledFlags.add(new Boolean(false));
		// Choice rows get code 3 and a false flag, so validate never highlights them.
		valueTypes.add(new Integer(3));
		ToolbarPanel choiceBox = new ToolbarPanel(this, context, message, description, content, panel);
		ChoiceList choiceList = (ChoiceList)choiceBox.getCenterPanel();
		for(int i = 0; i < choices.length; ++i){
			choiceList.addItem(choices[i]);
		}
		choiceList.setCommandListener(actionListener);
		controls.add(choiceBox);
		addComponent(choiceBox);
		return choiceBox;
	}
	
	public StatusEvent addToggle(String key, String description, Bitmap content){
		return addToggleWithListener(key, description, content, null);
	}
	
	public SslField addToggle(String key, String description, Bitmap content, Listener2 actionListener){
		return addToggleWithListener(key, description, content, actionListener);
	}
	
	public SslField addToggleWithListener(String key, String description, Bitmap content, Listener2 actionListener){
		dirty = true;
		enabledFlags.add(new Boolean(false));
		// Check boxes get code 2 and are never marked invalid.
		valueTypes.add(new Integer(2));
		SslField checkBox = new SslField(this, context, key, description, content, panel);
		controls.add(checkBox);
		addComponent(checkBox);
		// The listener goes on the inner check box rather than the row; a null listener leaves it
		// without one.
		if(actionListener != null){
			((ProtocolOptions)checkBox.getCenterPanel()).setListener(actionListener);
		}
		return checkBox;
	}
	
	public String getText(StatusEvent control){
		// Casts to MessageHandler, so any other row kind throws ClassCastException. The text is
		// trimmed, so saved values and validation both see trimmed text.
		return ((MessageHandler)control).getTextField().getText().trim();
	}
	
	public String getSelectedItem(StatusEvent control){
		return (String)((ChoiceList)((ToolbarPanel)control).getCenterPanel()).getSelectedItem();
	}
	
	/**
	 * Selects the first item equal to choice; nothing changes if none matches.
	 */
	public void setSelectedItem(StatusEvent control, String choice){
		ChoiceList choiceList = (ChoiceList)((ToolbarPanel)control).getCenterPanel();
		for(int i = 0; i < choiceList.getItemCount(); ++i){
			if(choiceList.getItemAt(i).equals(choice)){
				choiceList.setSelectedIndex(i);
				break;
			}
		}
	}
	
	public void setSelectedIndex(StatusEvent control, int index){
		((ChoiceList)((ToolbarPanel)control).getCenterPanel()).setSelectedIndex(index);
	}
	
	public int getSelectedIndex(StatusEvent control){
		return ((ChoiceList)((ToolbarPanel)control).getCenterPanel()).getSelectedIndex();
	}
	
	public void removeItem(StatusEvent control, String choice){
		// Removes only the first equal item; later duplicates stay.
		ChoiceList choiceList = (ChoiceList)((ToolbarPanel)control).getCenterPanel();
		for(int i = 0; i < choiceList.getItemCount(); ++i){
			if(choiceList.getItemAt(i).equals(choice)){
				choiceList.removeItemAt(i);
				break;
			}
		}
	}
	
	public void removeItemAt(StatusEvent control, int index){
		((ChoiceList)((ToolbarPanel)control).getCenterPanel()).removeItemAt(index);
	}
	
	public boolean isChecked(StatusEvent control){
		return ((ProtocolOptions)((SslField)control).getCenterPanel()).isChecked();
	}
	
	public void setText(StatusEvent control, String newValue){
		((MessageHandler)control).getTextField().setText(newValue);
	}
	
	public void setChecked(StatusEvent control, boolean isSelected){
		((ProtocolOptions)((SslField)control).getCenterPanel()).setChecked(isSelected);
	}
	
	private void linkItems(){
		Field firstField = null;
		Field lastField = null;
		// With fewer than two rows no edge links are set and the loop below does nothing, so a
		// lone row keeps its default focus links.
		if(controls.getSize() >= 2){
			firstField = (Field)controls.get(0);
			lastField = (Field)controls.get(controls.getSize() - 1);
		}
		// Links each row to the next one. For three rows that is the pairs (0,1) and (1,2).
		for(int i = 1; i < controls.getSize(); ++i){
			linkPair((Field)controls.get(i - 1), (Field)controls.get(i));
		}
		if(firstField != null && lastField != null){
			// Up from the first row and down from the last row point back at themselves, so focus
			// stops at the edges of the form.
			firstField.getCenterPanel().setNextFocusUp(firstField.getCenterPanel());
			if(firstField.getLabelComponent() != null){
				firstField.getLabelComponent().setNextFocusUp(firstField.getLabelComponent());
			}
			lastField.getCenterPanel().setNextFocusDown(lastField.getCenterPanel());
			if(lastField.getLabelComponent() != null){
				lastField.getLabelComponent().setNextFocusDown(lastField.getLabelComponent());
			}
		}
	}
	
	/** Builds the focus links again, after a row was enabled or disabled while shown. */
	static void linkItems(OptionForm form){
		form.linkItems();
	}
	
	private void linkPair(Field field1, Field field2){
		// A neighbour whose control cannot take focus gets a null link instead of that control.
		field1.getCenterPanel().setNextFocusDown(field2.getCenterPanel().isFocusable() ? field2.getCenterPanel() : null);
		field2.getCenterPanel().setNextFocusUp(field1.getCenterPanel().isFocusable() ? field1.getCenterPanel() : null);
		if(field2.getLabelComponent() != null){
			// Inside the second row, left and right both move between its label and its control.
			field2.getLabelComponent().setNextFocusRight(field2.getCenterPanel().isFocusable() ? field2.getCenterPanel() : null);
			field2.getLabelComponent().setNextFocusLeft(field2.getCenterPanel().isFocusable() ? field2.getCenterPanel() : null);
		}
		field2.getCenterPanel().setNextFocusRight(field2.getLabelComponent());
		field2.getCenterPanel().setNextFocusLeft(field2.getLabelComponent());
		// Labels are chained vertically only when both rows have one.
		if(field1.getLabelComponent() != null && field2.getLabelComponent() != null){
			field1.getLabelComponent().setNextFocusDown(field2.getLabelComponent());
			field2.getLabelComponent().setNextFocusUp(field1.getLabelComponent());
		}
	}
	
	public boolean hasChanges(){
		// Returns true at the first row whose current value differs from the saved one. It relies
		// on a snapshot taken after the last row was added, which onShow ensures through the dirty
		// flag.
		for(int i = 0; i < valueTypes.getSize(); ++i){
			switch(((Integer)valueTypes.get(i)).intValue()){
				case 0: // MessageHandler with editable off
				case 1: // MessageHandler with editable on
					if(!((String)savedValues.get(i)).equals(getText((StatusEvent)controls.get(i)))){
						return true;
					}
					break;
				case 2: // SslField
					// Compares the saved Boolean with the current checked state.
					if(((Boolean)savedValues.get(i)).booleanValue() != new Boolean(isChecked((StatusEvent)controls.get(i))).booleanValue()){
						return true;
					}
					break;
				case 3: // ToolbarPanel
					if(!((String)savedValues.get(i)).equals(getSelectedItem((StatusEvent)controls.get(i)))){
						return true;
					}
					break;
			}
		}
		return false;
	}
	
	public void snapshotValues(){
		// Clearing first rebuilds the list in row order, so index i again matches controls.
		savedValues.clear();
		for(int i = 0; i < valueTypes.getSize(); ++i){
			switch(((Integer)valueTypes.get(i)).intValue()){
				case 0: // MessageHandler with editable off
				case 1: // MessageHandler with editable on
					savedValues.add(getText((StatusEvent)controls.get(i)));
					break;
				case 2: // SslField
					savedValues.add(new Boolean(isChecked((StatusEvent)controls.get(i))));
					break;
				case 3: // ToolbarPanel
					savedValues.add(getSelectedItem((StatusEvent)controls.get(i)));
					break;				
			}
		}
	}

	public boolean validate(){
		// Checks every row instead of stopping at the first failure, so one pass highlights each
		// invalid row and clears each valid one.
		boolean allValid = true;
		for(int i = 0; i < valueTypes.getSize(); ++i){
			switch(((Integer)valueTypes.get(i)).intValue()){
				case 0: // MessageHandler with editable off, required
					if(((Boolean)enabledFlags.get(i)).booleanValue()){
						String value = getText((StatusEvent)controls.get(i));
						// A required read-only field fails when it is empty or its text is NONE.
						if(value == null || value.length() == 0 || value.equals("NONE")){
							allValid = false;
							highlightItem((Field)controls.get(i));
						}else{
							clearHighlight((Field)controls.get(i));
						}
					}else{
						clearHighlight((Field)controls.get(i));
					}
					break;
				case 1: // MessageHandler with editable on, number + required
					if(((Boolean)enabledFlags.get(i)).booleanValue()){
						String value = getText((StatusEvent)controls.get(i));
						if(value == null || value.trim().length() == 0){
							allValid = false;
							highlightItem((Field)controls.get(i));
						}else{
							try{
								// Only whether the text parses matters; the result is dropped. For
								// example, 42 passes, while 4.2 or 99999999999 (past int range)
								// throws and marks the row.
								Integer.parseInt(value);
							}catch(Throwable t){
								allValid = false;
								highlightItem((Field)controls.get(i));
								// Leaves the switch early so the highlight just set is not cleared
								// below.
								break;
							}
							clearHighlight((Field)controls.get(i));
						}
					}else{
						clearHighlight((Field)controls.get(i));
					}
					break;
				case 2: // SslField
					clearHighlight((Field)controls.get(i));
					break;
				case 3: // ToolbarPanel
					clearHighlight((Field)controls.get(i));
					break;
			}
		}
		return allValid;
	}
	
	protected void onShow(){
		if(dirty){
			dirty = false;
			// The snapshot is taken before the window shows, so the saved values are the ones the
			// rows hold on opening.
			snapshotValues();
		}
		panel.registerTask(changeListener);
		super.onShow();
		// Focus links are rebuilt on every show, after super.onShow, so rows added or made
		// non-focusable since the last show get current links.
		linkItems();
	}
	
	protected void onHide(){
		// Unregistering keeps the timer from running while the form is hidden.
		panel.unregisterTask(changeListener);
		super.onHide();
	}

	/** Without a border the form is drawn flush with its window. */
	public void setBorderVisible(boolean visible){
		if(!visible){
			// Only false acts, clearing the border of both styles; true leaves the styles as they
			// are.
			getSelectedStyle().setBorder((Border)null);
			getUnselectedStyle().setBorder((Border)null);
		}
	}
	
	/** An expanded form fills its window and scrolls its rows itself. */
	public void setExpanded(boolean expanded){
		setScrollableY(expanded);
	}
	
	/** Shows or hides the form's own ok/cancel buttons; the window's soft keys stand for them. */
	public void setButtonsVisible(boolean visible){
		// Only stored here; isButtonsVisible reports it.
		buttonsVisible = visible;
	}
	
	public boolean isButtonsVisible(){
		return buttonsVisible;
	}
	
	/** Shows or hides the help buttons of the rows. */
	public void setHelpVisible(boolean visible){
		for(int i = 0; i < controls.getSize(); ++i){
			// Rows without an east panel are skipped.
			StatusEvent help = ((Field)controls.get(i)).getEastPanel();
			if(help != null){
				help.setVisible(visible);
			}
		}
	}
	
	/** Whether the form may be saved as it stands (before any change). */
	public void setSaveEnabled(boolean enabled){
		saveEnabled = enabled;
	}
	
	public boolean isSaveEnabled(){
		return saveEnabled;
	}

	protected void highlightItem(Field control){
		// Clearing first means setError(true) always follows a false, even on a row that is
		// already marked.
		clearHighlight(control);
		control.setError(true);
	}
	
	protected void clearHighlight(Field control){
		control.setError(false);
	}
	
	static Class loadClass(String className){  
  	try{               
    	return Class.forName(className);  
		}catch (ClassNotFoundException e){  
			// Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so
			// callers need not declare or catch it.
			throw new NoClassDefFoundError(e.getMessage());  
  	}
  }

	// Access to the last event time for helper classes
	static long lastEventTimeOf(OptionForm form){
		// Static accessors give other classes read and write access to the private lastEventTime;
		// the setter returns the value it stored.
		return form.lastEventTime;
	}

	static long setLastEventTime(OptionForm form, long lastEventTime){
		form.lastEventTime = lastEventTime;
		return lastEventTime;
	}

}
