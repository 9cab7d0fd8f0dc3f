/**
 * Builds the main menu page: a list of HostKey entries and a row of ToolItem buttons. Which
 * entries and buttons appear depends on whether any tab is registered, optional modules, the proxy
 * filter, debug builds, screen readability, the UI factory and limited versions. onEvent
 * dispatches by comparing the clicked widget with the stored ToolItem fields. For closeItem it
 * then compares the selected entry's text. onPeriodic logs socket counts in mode 0 and always
 * releases transfer locks. Static package-level accessors expose the shared buttons, helpers and
 * the log page to the separate listener classes.
 */
public class MainMenu extends ListBase implements Listener2 {
	private static final Logger LOG = Logger.getLogger(MainMenu.class);
	private ToolItem prefsItem;
	private ToolItem helpItem;
	private ToolItem aboutItem;
	private ToolItem closeItem;
	private ToolItem updateItem;
	private ToolItem viewItem;
	private ToolItem copyItem;
	private ToolItem pasteItem;
	private ToolItem statusItem;
	private ToolItem stopItem;
	private ToolItem startItem;
    /**
     * True when the controller has a UI factory; only then is statusItem added.
     */
    private boolean hasProxyConfig = false;

	public MainMenu(final MainApp app) {
		super(app, 0);
		super.setHeader(app.getPlatformName());
		HostKey item = new HostKey(Messages.getInstance().get(5),
            app.getFilesystemsImage());
		// Trial builds label the first entry with message 335 instead of 294.
		item.setLabel(app.isTrialVersion() ? Messages.get(335) : Messages.get(294));
		super.getItemList().add(item);

		// Every entry after the first is only offered when no tab is registered.
		if (TabRegistry.getTabCount() == 0) {
			item = new HostKey(Messages.getInstance().get(7), app.getSettingsImage());
			item.setLabel(Messages.get(295));
			super.getItemList().add(item);

            // Needs more than one optional module; a single module or none hides this entry.
            if (app.getOptionalModules() != null && app.getOptionalModules().length > 1) {
    			item = new HostKey(Messages.getInstance().get(9), app.getSyncImage());
                item.setLabel(Messages.get(296));
    			super.getItemList().add(item);
            }

			// applyFilter is called here only to test for a non-null result. onEvent calls it
			// again to open the window.
			if (app.applyFilter(this) != null) {
				// Matched by the literal text "Proxy" in onEvent rather than by a message key.
				super.getItemList().add(new HostKey("Proxy", app.getSyncImage()));
			}
			// Only added in debug builds while error logging is enabled.
			if (LOG.isErrorEnabled() && app.isDebugBuild()) {
				super.getItemList().add(
						new HostKey(Messages.getInstance().get(8), app.getLogImage(),
								Messages.get(297)));
			}
		}
		// Despite its name, pressing prefsItem shuts down the controller in onEvent.
		prefsItem = new ToolItem(Messages.getInstance().get(21), app
				.getExitImage());
		prefsItem.setFlat(true);
		helpItem = new ToolItem(Messages.getInstance().get(24));
		aboutItem = new ToolItem(Messages.getInstance().get(25));
		closeItem = new ToolItem(Messages.getInstance().get(26));
        
		updateItem = new ToolItem(Messages.getInstance().get(32), app.getRotate270Image());
		updateItem.setFlat(true);
		viewItem = new ToolItem(Messages.getInstance().get(31));
		copyItem = new ToolItem(Messages.getInstance().get(33));
		pasteItem = new ToolItem(Messages.getInstance().get(34));
		statusItem = new ToolItem(Messages.getInstance().get(35));
        startItem = new ToolItem(Messages.getInstance().get(36));
        stopItem = new ToolItem(Messages.getInstance().get(37));

		// Computed before the buttons are added, because it decides whether statusItem joins the
		// toolbar.
		hasProxyConfig = getController().getUiFactory() != null;

		// With tabs open, the toolbar is vertical and starts with updateItem selected. Otherwise
		// it is horizontal, and prefsItem is added only when the screen is not readable.
		if (TabRegistry.getTabCount() > 0) {
			super.setVertical(true);
			super.addItem(updateItem);
			super.select(updateItem);
		} else {
			super.setVertical(false);
			if (!Screen.isReadable()) {
				super.addItem(prefsItem);
			}
		}
		super.addItem(helpItem);
		if (hasProxyConfig) {
            super.addItem(statusItem);
        }
		super.addItem(startItem);
		super.addItem(stopItem);
		// Limited versions get no viewItem, so createDetailsPage is unreachable from this menu.
		if (! getController().isLimitedVersion()) {
			super.addItem(viewItem);
		}
		super.addItem(aboutItem);
		super.addItem(closeItem);
		// closeItem is the default. It opens whatever list entry is selected, so the default
		// action follows the list selection.
		super.setDefaultItem(closeItem);
		super.setListener(this);
	}

	protected void onPeriodic() {
		super.onPeriodic();

        // Socket counts are only logged in mode 0: a warning when any are open, a debug line when
        // none are.
        if (AppInstance.getInstance().getMode() == 0) {
            SecureConnection[] sockets = SecureConnection.getAllConnections();
            if (sockets != null && sockets.length > 0) {
                if (LOG.isWarnEnabled())
					LOG.warn(new StringBuffer().append("open sockets ").append(sockets.length).toString());
            }
            if ((sockets == null || sockets.length == 0) && LOG.isDebugEnabled()) {
				LOG.debug("open sockets 0");
			}
        }

        // Runs on every tick, whatever the mode.
        FileCopier.unlockTransfers();
	}

	protected Page createAcceptedPage(
		final Page parentPage) {

		// Created hidden; the caller decides when to show it. helpItem is the same instance used
		// on the menu's own toolbar.
		Dialog page = new Dialog(getController(), Messages.getInstance().get(73), Messages.getInstance().get(74), false);
		page.setVisible(false);
		ToolItem quitItem = new ToolItem(Messages.getInstance().get(27), getController().getExitImage());
		quitItem.setFlat(true);
		ToolItem saveItem = new ToolItem(Messages.getInstance().get(30), getController().getOkImage());

        page.setSeparator("abcabc");
		page.addItem(quitItem);
        page.addItem(helpItem);
		page.addItem(saveItem);

		// The listener receives the quit and save buttons, the parent page and the dialog, so its
		// event handling can tell them apart.
		page.setHandler(new SettingsPageListener(this, quitItem, parentPage, saveItem, page));
		return page;
	}

	/**
	 * Removes every ASCII space by rescanning from the start after each cut, so "a b c" becomes
	 * "abc". Tabs and other whitespace are kept.
	 */
	private static String removeSpaces(String content) {
		for (int i = content.indexOf(' '); i != -1; i = content.indexOf(' ')) {
			content = content.substring(0, i) + content.substring(i + 1);
		}
		return content;
	}

	/*
	 * return null if ok or formatted information
	 */
	private static String validateSecret(String content) {
		// Problems accumulate in info; if nothing is added, the method returns null.
		String info = "";
		int length = content.length();
		// The length must be exactly 6. Any other length adds message 83, but the character check
		// still runs.
		if (length != 6) {
			info += Messages.getInstance().get(83);
			info += "\n";
		}
		char ch;
		String text = "";
		int invalidCharacters = 0;
		for (int i = 0; i < content.length(); i++) {
			ch = content.charAt(i);
			// Allowed characters are letters of either case and the digits 2 to 7. The digits 0,
			// 1, 8 and 9 are invalid.
			boolean valid =
				(ch >= 'A' && ch <= 'Z') ||
				(ch >= 'a' && ch <= 'z') ||
				(ch >= '2' && ch <= '7');
			// The echo string keeps each invalid character and masks valid ones with a dot:
			// "ab1cd0" gives "..1..0", with two invalid characters.
			if (!valid) {
				invalidCharacters++;
				text += ch;
			} else {
				text += '.';
			}
		}
		if (invalidCharacters > 0) {
			// Message 84 is used for exactly one invalid character, 85 for more.
			info += (invalidCharacters == 1)
				? Messages.getInstance().get(84)
				: Messages.getInstance().get(85);
			info += text;
		}
        if (info.length() == 0) {
            return null;
        }
		return info;
	}


	protected Page createRejectedPage(
		final Page owner) {
		// The owner must be a BrowserWindow or the cast throws. The start and stop buttons pass
		// this menu.
		return new ConnectionSelectDialog(getController(), (BrowserWindow) owner);
	}

	private Page createDetailsPage(
		final Page olderPage) {
		// The list gets 0xFFFFFFFF where the menu itself uses 0.
		ListBase link = new ListBase(getController(), 0xFFFFFFFF);
		HostKey item = new HostKey(Messages.getInstance().get(10), null);
		item.setLabel(Messages.get(311));
		link.getItemList().add(item);

		item = new HostKey(Messages.getInstance().get(11), null);
		item.setLabel(Messages.get(310));
		link.getItemList().add(item);

		link.setHeader(Messages.getInstance().get(73));
		// The same updateItem, helpItem and closeItem instances as the main toolbar are reused.
		// Selection is set before the items are added.
		link.select(updateItem);
		link.setDefaultItem(closeItem);

		link.addItem(updateItem);
		link.addItem(helpItem);
		link.addItem(closeItem);
		// The listener receives this menu, the older page cast to BrowserWindow, and the new list.
		link.setListener(new LicenseDialogListener(this, (BrowserWindow) olderPage, link));
		return link;
	}


	private MessagePage openAboutPage() {
		// Builds the page that viewItem's neighbour entry opens from onEvent. Its body is the
		// logger's entry messages, one per line. A null array gives an empty body.
		final MessagePage about = new MessagePage(getController());
		about.getLinkPanel().setSpacing(-1);
		about.setHeader(Messages.getInstance().get(8));
		// The snapshot is taken just before the messages are read, so the page and its listener
		// see the same set.
		Logger.snapshotEntries();
		String[] messages = Logger.getEntryMessages();
		StringBuffer message = new StringBuffer();
		if (messages != null) {
			for (int i = 0; i < messages.length; i++) {
				message.append(messages[i]);
				message.append("\n");
			}
		}
		about.setMessage(message.toString());
		about.addItem(updateItem);
		about.select(updateItem);
		about.addItem(helpItem);
		about.addItem(copyItem);
		about.addItem(pasteItem);

		// The listener gets the same array that fills the body.
		about.setListener(new AboutPageListener(this, messages, about));
		return about;
	}

	public void onEvent(Event we) {
		// Dispatch uses widget identity (==), not ToolItem.equals, which compares label, index and
		// style.
		Widget found = we.getHtmlSource();
		if (found != null) {
			if (found == prefsItem) {
				getController().shutdown();
				return;
			} else if (found == updateItem) {
				Session session = TabRegistry.getSelected();
                if (session != null) {
					session.reload();
                }
				return;
			} else if (found == helpItem) {
				AppInstance.getInstance().open(
					new HelpTask(getController(), this, "index.dox"));
				return;
			} else if (found == aboutItem) {
                // The confirmation has an empty title and the controller's message text.
                String title = "";
				showConfirm(title, getController().getMessageText(), this);
				return;
			} else if (found == viewItem) {
				this.createDetailsPage(this).showWindow();
			} else if (found == statusItem) {
				AppInstance.getInstance().execute(new SettingsAction(this, getController()));
			} else
			if (found == closeItem) {
				ListItem selectedItem = (ListItem) getItemList().getSelectedItem();
				if (selectedItem != null) {
					if (selectedItem.getText().equals(
							Messages.getInstance().get(5))) {
						ConnectionSelectDialog selector = new ConnectionSelectDialog(getController(), this);
						selector.showWindow();
						// The selector is shown and then handed to the UI controller with false as
						// its first argument.
						getController().createUiController().show(false, selector);
					} else if (selectedItem.getText().equals(
							Messages.getInstance().get(7))) {
						new ProxySettingsWindow(getController(), this).showWindow();
					} else if (selectedItem.getText().equals(
							Messages.getInstance().get(9))) {
						// Shown the same way as the selector, through showWindow on the UI
						// controller.
						ProxyWindow proxydlg = new ProxyWindow(getController(), this);

						proxydlg.showWindow();
						getController().createUiController().showWindow(false, proxydlg);
					} else if (selectedItem.getText().equals("Proxy")) {
						getController().applyFilter(this)
							.showWindow();
					} else if (selectedItem.getText().equals(
							Messages.getInstance().get(8))) {
						MessagePage about = openAboutPage();
						about.showWindow();
					}
				}
			} else if(found == startItem) {
                // Start sets mode 3 and stop sets mode 4 before the connection dialog opens.
                // onPeriodic only logs sockets in mode 0.
                AppInstance.getInstance().setMode(3);
				createRejectedPage(this).showWindow();
                return;
			} else if(found == stopItem) {
                AppInstance.getInstance().setMode(4);
				createRejectedPage(this).showWindow();
                return;
			}
		}
	}

	/**
	 * Package-level wrappers and accessors below let the listener classes reach private helpers
	 * and the shared toolbar items.
	 */
	static String removeSpacesStatic(String content) {
		return removeSpaces(content);
	}

	static String validateSecretStatic(String content) {
		return validateSecret(content);
	}

	static ToolItem getHelpItem(MainMenu m) {
    	return m.helpItem;
    }
    
	static ToolItem getUpdateItem(MainMenu m) {
    	return m.updateItem;
    }
    
	static ToolItem getCloseItem(MainMenu m) {
    	return m.closeItem;
    }
    
	static ToolItem getCopyItem(MainMenu m) {
    	return m.copyItem;
    }
    
	static ToolItem getPasteItem(MainMenu m) {
    	return m.pasteItem;
    }
    
	static MessagePage createAboutPage(MainMenu app) {
        return app.openAboutPage();
    }
	static Logger getLog() {
        return LOG;
    }
}
