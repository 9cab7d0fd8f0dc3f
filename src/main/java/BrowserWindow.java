/**
 * A screen of the application, tied to its controller
 */
public class BrowserWindow extends Screen {
    private static final Logger log = Logger.getLogger(BrowserWindow.class);
    
    /**
     * This counter is static, so the limit of 64 recorded activity events is shared by every
     * window, not counted per window.
     */
    private static int refreshBudget=0;
    
    private MainApp controller;
    /** The time of the last pointer press */
	private long lastPressMillis=0;
	
    /**
     * Basic constructor which creates this object and adds the controller
     * @param controller
     */
    public BrowserWindow(MainApp controller) {
        this.controller = controller;        
        getBackground().setColor(14869218);
        setLayout(new ScreenLayout());
        setCanvas(new ScreenCanvas(this,this.controller));
        getCanvas().setFixed(true);
        // Setting "_45" is read as an Integer when present. A value of 0 removes both commands.
        if (SettingsStore.getValue("_45") != null) {
        	int theme=((Integer) SettingsStore.getValue("_45")).intValue();
        	  	
        	if (theme == 0) {
        		setCommands((MenuCommand) null, (MenuCommand) null);
        	}        	
        }
        
        getCanvas().getStyle().setPadding(0,0,0,0);

        revalidate();
    }
   
    
    /**
     * The first 64 calls record their time
     */
    public void recordKeyPress(int keyCode) {
    	super.recordKeyPress(keyCode);      
      
        if (refreshBudget < 64) {
        	refreshBudget++;
          SettingsStore.app.getActivityLog().record(System.currentTimeMillis());
        }
    }
       

    public void recordPointerPress(int x, int y) {
      super.recordPointerPress(x, y);
      // The time is taken once, so that the stored press time and the logged time are the same
      // value.
      this.lastPressMillis=System.currentTimeMillis();
      if (refreshBudget < 64) {
      	refreshBudget++;
        SettingsStore.app.getActivityLog().record(this.lastPressMillis);
      }      
    }
    
    /**
     * Locks the views in the display window to current status
     * 
     */
    public void setLocked(boolean locked) {
    	getCanvas().setLocked(locked);
    }

    private void clearBinding() {
    	if (getBindingCanvas()!=null) {
    		// Only a ListCanvas binding is dropped. Any other binding stays in place while
    		// scrolling or resizing.
    		if (getBindingCanvas() instanceof ListCanvas) {
    			setBindingCanvas((BindingCanvas) null);
    		}
    	}    	
    }
    
    public void scrollTo(int distance) {
        clearBinding();
    	super.scrollTo(distance);
    }

    public void resetBounds(int w, int h) {
        clearBinding();
    	lastPressMillis=0;
    	super.resetBounds(w,h);
    }
    
    public MainApp getController() {
        return controller;
    }
    
    protected boolean canClose() {
        return false;
    }
    
    public void showWindow() {
       // UI changes must happen on the event thread. Calls from any other thread are re-posted
       // there and handled on that later call.
       if (!Device.getInstance().isEventThread()) {
          Device.getInstance().invokeLater(new ShowWindowTask(this));
       } else {
           Screen parent=controller.getRootScreen();
           if (parent!=null) {
              parent.setLeftCommand((MenuCommand) null);
              parent.setRightCommand((MenuCommand) null);
           }
           
           setLeftCommand((MenuCommand) null);
           setRightCommand((MenuCommand) null);
           
           // Both the root screen's soft commands and this window's own are cleared first, so the
           // shown window starts with no soft keys.
           controller.showScreen(this);
       }
    }
    
    protected void onActivated() {
        getController().setActive(true);
        super.onActivated();
    }
    
    protected void onDeactivated() {
        getController().setActive(false);
        super.onDeactivated();
    }
            
	/**
	 * Creates a "new window" to deliver information to the user like confirm dialogs etc.
	 * 
	 * @param headline Head text to be shown for each item
	 * @param items The items you want to display for this item
	 * @return the new view
	 */
	public BrowserWindow newChildWindow(String headline, ToolItem[] items) {
		StatusPanel confirmView=new StatusPanel(getController());
	    confirmView.getCanvas().setLocked(false); 
	    confirmView.setHeader("");
	    confirmView.setMessage(headline);
	    // Items are added in array order, and a null array throws. The returned window is not
	    // shown yet; the caller has to display it.
	    for (int i=0;i<items.length;i++) {
	        confirmView.addItem(items[i]);
	    }
		return confirmView;
	}
    
    public void showConfirm(String header, String message, final BrowserWindow mainView) {
        if (!Device.getInstance().isEventThread()) {
            // As with showWindow, work done off the event thread is re-posted and then runs
            // through the else branch.
            Device.getInstance().invokeLater(new ShowConfirmTask(this, header, message, mainView));
        } else {
           
            StatusPanel confirmView=new StatusPanel(getController());
            confirmView.getCanvas().setLocked(false);
            
            confirmView.setHeader(header);
            confirmView.setMessage(message);
            final ToolItem OKButton=new ToolItem(Messages.getInstance().getString(30), getController().getCommandListener());            
            OKButton.setFlat(true);
            OKButton.setSelected(true);
            confirmView.addItem(OKButton);
            
            // The dismiss listener receives both this window and mainView, the window to return
            // to.
            confirmView.setListener(new ScreenDismissListener(this, mainView));
                        
            Screen parent=controller.getRootScreen();
            if (parent!=null) {
               parent.setLeftCommand((MenuCommand) null);
               parent.setRightCommand((MenuCommand) null);
            }
            confirmView.setLeftCommand((MenuCommand) null);
            confirmView.setRightCommand((MenuCommand) null);
            // The confirm window is displayed through showWindow, which shows it via the
            // controller.
            confirmView.showWindow();
        }
    }

}
