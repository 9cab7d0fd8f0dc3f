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

    void performCopy() {
      if (selection.validate()) {
          // In folder mode the filter is swapped for one that accepts everything, and a new
          // selection task runs with the previous filter passed along.
          FileFilter allFilesFilter=new FileFilter("",false,false,false);
          selection.saveTo(allFilesFilter);
          
          // Schedule another file select task
          AppInstance.getInstance().execute( new FileSelectAction( frame.getController(), allFilesFilter, filter, 0, this.fmd, dialog, selection ) );
      } else if (selection.isError()) {
           // The selection is turned into text by concatenating it with an empty string.
           frame.showConfirm(Messages.getInstance().getString(76),selection.linkItems()+"",dialog); 
      } else {
          frame.showConfirm(Messages.getInstance().getString(76),Messages.getInstance().getString(95),dialog); 
      }
    }
  
    
    public void onEvent(Event event) {
      final Widget widget=event.getHtmlSource();
      
      if (widget!=null) {
        if (widget==FileManagerDialog.getOkButton(frame)) {
            // A new folder first asks yes, no or cancel. The choice is handled by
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
        } else if(widget==FileManagerDialog.getCancelButton(frame)) {
          // The cancel button runs the copy and selection path rather than simply closing.
          performCopy();
        } else if (widget==FileManagerDialog.getFilterButton(frame)) {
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
