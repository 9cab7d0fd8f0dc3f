/**
 * Handles the back, save and help buttons of a file filter dialog, telling them apart by comparing
 * the event's source widget with the buttons held by the frame. Back shows the frame directly
 * unless the options form has changes; in that case a yes/no/cancel child window is shown and its
 * choice goes to CreateFolderChoiceListener. Save validates the form: if valid, it runs
 * FileSelectAction with mode 0; otherwise it shows a confirm holding the form's linked items when
 * it reports an error, else a fixed message. Help runs a HelpTask for the filter help page.
 */
class FileActionListener implements Listener2 {
	
	private final FileManagerDialog frame;
	private final OptionsPanel selection;
	private final FileFilter filter;
	private final BrowserWindow dialog;
	private final FileManagerDialog fmd;
	
    FileActionListener(FileManagerDialog frame, OptionsPanel selection, FileFilter filter, FileManagerDialog fmd, BrowserWindow dialog) {
      this.frame=frame;
      this.selection=selection;
      this.filter=filter;
      this.fmd=fmd;
      this.dialog=dialog;
    }

    void saveFilter() {
      if (selection.validate()) {
          // The form is saved into a new filter, which FileSelectAction (mode 0) puts in place of
          // the edited one.
          FileFilter newFilter=new FileFilter("",false,false,false);
          selection.saveTo(newFilter);
          
          // Save the filter
          AppInstance.getInstance().execute( new FileSelectAction( frame.getController(), newFilter, filter, 0, this.fmd, dialog, selection ) );
      } else if (selection.isError()) {
           frame.showConfirm(Messages.getInstance().getString(76),selection.linkItems()+"",dialog); 
      } else {
          frame.showConfirm(Messages.getInstance().getString(76),Messages.getInstance().getString(95),dialog); 
      }
    }
  
    
    public void onEvent(Event event) {
      final Widget widget=event.getHtmlSource();
      
      if (widget!=null) {
        if (widget==FileManagerDialog.getBackButton(frame)) {
            // A changed form first asks yes, no or cancel. The choice is handled by
            // CreateFolderChoiceListener, and showWindow shows the prompt.
            if (selection.hasChanges()) {
                ToolItem yesButton=new ToolItem(Messages.getInstance().getString(292));
                ToolItem noButton=new ToolItem(Messages.getInstance().getString(293));
                
                ToolItem cancelButton=new ToolItem(Messages.getInstance().getString(27));
                cancelButton.setFlat(true);
                
                final ToolItem items[]=new ToolItem[] { yesButton, noButton, cancelButton };  
                
                final BrowserWindow confirmWindow=dialog.newChildWindow(Messages.getInstance().getString(96), items);
                
                confirmWindow.setListener(new CreateFolderChoiceListener(this, noButton, yesButton, cancelButton));
                
                confirmWindow.showWindow();
            } else {
                frame.showWindow();
            }
        } else if(widget==FileManagerDialog.getSaveButton(frame)) {
          // The Save button validates and saves the filter rather than simply closing.
          saveFilter();
        } else if (widget==FileManagerDialog.getHelpButton(frame)) {
          AppInstance.getInstance().execute(new HelpTask(frame.getController(), dialog, "filefilter.dox"));
        }
      }
    }

    static FileManagerDialog getFrame(FileActionListener listener) {
      return listener.frame;
    }

    static BrowserWindow getDialog(FileActionListener listener) {
      return listener.dialog;
    }
  }
