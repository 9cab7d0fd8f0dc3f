/*
 * Hands a local file to another installed application through the content handler registry, either
 * to open it or to send it. sendFiles and transfer follow the same path. Each turns the entry into
 * a file URL, builds an Invocation and asks the owner's registry for matching handlers. When
 * several match, the user chooses one in a list; the chosen handler is then invoked, and the owner
 * is shut down if the registry asks for that. canCache only checks, by file name, whether some
 * handler could open a file. Failures after the readiness check are rethrown wrapped in a
 * ConnectionException.
 */
import javax.microedition.content.ContentHandler;
import javax.microedition.content.ContentHandlerException;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

public class FileOpener implements TransferHandler {

	private static final Logger log = Logger
			.getLogger(FileOpener.class);

	/**
	 * Supplies the chooser button images and the class whose name selects the registry, and is
	 * shut down after a hand-over that needs the application to exit.
	 */
	private MainApp owner;

	public FileOpener(MainApp owner) {
		this.owner = owner;
	}

	public void abort() {
		// Nothing
	}

	/**
	 * Only files[0] is used, so the array needs at least one entry whose factory is ready. Unlike
	 * transfer, the type comes straight from ByteUtil.getMimeType and the action is send.
	 */
	public void sendFiles(FileEntry[] files, UserPrompt prompt) throws ConnectionException {
		if (!files[0].getFactory().isReady()) {
			throw new ConnectionException(Messages.getInstance()
					.get(192), "Cannot open non-local file.");
		}

		try {
			String path = PathMapping.toFileUrl((FileSystemNode) files[0]);

			Invocation inv = new Invocation(path);
			inv.setAction("send");
			inv.setResponseRequired(false);
			inv.setArgs(null);

			inv.setType(ByteUtil.getMimeType(files[0]));

			// The registry is keyed by the class name of the owner's owner, so that class has to
			// be an application known to the content handler registry.
			Registry registry = Registry.getRegistry(this.owner.getOwner()
					.getClass().getName());

			ContentHandler[] candidates = null;
			try {
				candidates = registry.findHandler(inv);
			} catch (ContentHandlerException che) {
				switch (che.getErrorCode()) {
				default:
					throw che;
				}
			} catch (SecurityException e) {
				// Don't have permission
				throw e;
			}

			// This ConnectionException is caught by the outer catch and wrapped again, so the
			// caller sees message 126 with this one as the cause.
			if (candidates == null || candidates.length == 0) {
				throw new ConnectionException(Messages.getInstance()
						.get(192), Messages.getInstance().get(125));
			}

			ContentHandler selected = null;
			if (candidates.length > 1) {
				// Bring up content handler selector
				ListBase selectionlist = new ListBase(
						this.owner, -1);
				ToolItem okButton = new ToolItem(
						Messages.getInstance().get(32), owner.getRotate270Image());
				okButton.setFlat(true);

				ToolItem cancelButton = new ToolItem(
						Messages.getInstance().get(26), owner.getOkImage());
				cancelButton.setSelected(true);

				selectionlist.setTitle(Messages.getInstance().get(61));
				selectionlist.setLeftCommand(okButton);
				selectionlist.setRightCommand(cancelButton);
				selectionlist.addToolItem(okButton);
				selectionlist.addToolItem(cancelButton);

				// Items carry only the application name, and the choice is mapped back by name
				// below. If two handlers share a name, the first one in candidates is used.
				for (int i = 0; i < candidates.length; ++i) {
					selectionlist.getList().add(
							new HostKey(candidates[i]
									.getAppName()));
				}

				ToolItem[] result = new ToolItem[1];
				selectionlist.setListener(new ResultWaiter(this, result));

				// Show selector and wait for a choice.
				synchronized (result) {
					SettingsStore.app.show(selectionlist);
					try {
						// wait releases the lock on result and blocks until notify is called on
						// that same array. Any exception, interruption included, is ignored and
						// the selection is read as it stands.
						result.wait();
					} catch (Exception e) {
						// OK.
					}
				}

				// Get result.
				Object selectedItem = selectionlist.getList()
						.getSelectedItem();
				if (selectedItem == null) {
					return;
				}

				String selName = ((ListItem) selectedItem).getText();
				SettingsStore.app.showPrevious();

				// When result[0] is okButton the method returns without invoking anything;
				// otherwise it goes on to find the chosen handler.
				if (result[0] == okButton) {
					return;
				}

				// Get selected content handler.
				for (int i = 0; i < candidates.length; ++i) {
					if (candidates[i].getAppName().equals(
							selName)) {
						selected = candidates[i];
						break;
					}
				}

				if (selected == null) {
					return;
				}
			} else {
				selected = candidates[0];
			}

			if (log.isDebugEnabled()) {
				log
						.debug("content handler name: "
								+ selected.getAppName());
				log.debug("content handler id: " + selected.getID());
			}

			// Setting the ID ties the invocation to the chosen handler instead of letting the
			// registry pick one.
			inv.setID(selected.getID());

			// Registry.invoke returns true when the calling application must exit before the
			// handler can run, hence the shutdown.
			if (registry.invoke(inv)) {
				// Has been handed over, close for
				// cleanup.
				this.owner.shutdown();
			}

		} catch (Throwable e) {
			throw new ConnectionException(Messages.getInstance()
					.get(192), Messages.getInstance().get(126), e);
		}
	}

	public void handleTransfer(FileEntry[] files, boolean delete, UserPrompt prompt) {
	}

	/**
	 * Opens one file with the action open. Invocation.findType gets the first try at the type, and
	 * ByteUtil's MIME type is only the fallback. Security failures and codes 1 and 2 from
	 * findHandler become ConnectionExceptions naming the file, and the outer catch wraps every
	 * failure once more with message 129.
	 */
	public void transfer(FileEntry file, UserPrompt prompt) throws ConnectionException {
		if (!file.getFactory().isReady()) {
			throw new ConnectionException(Messages.getInstance()
					.get(192), "Cannot open non-local file.");
		}

		try {
			String path = PathMapping.toFileUrl((FileSystemNode) file);

			Invocation inv = new Invocation(path);
			inv.setAction("open");
			inv.setResponseRequired(false);
			inv.setArgs(null);

			// Error codes 1 and 2 mean the type could not be found; the file's MIME type is then
			// used as the type.
			try {
				inv.findType();
			} catch (ContentHandlerException ce) {
				switch (ce.getErrorCode()) {
				case 1:
				case 2:
					inv.setType(ByteUtil.getMimeType(file));
					break;
				default:
					throw ce;
				}
			} catch (SecurityException e) {
				// No permission, invalid path
				throw new ConnectionException(Messages.getInstance()
						.get(192), Messages.getInstance().get(127) + file);
			}

			Registry registry = Registry.getRegistry(this.owner.getOwner()
					.getClass().getName());

			ContentHandler[] candidates = null;
			try {
				candidates = registry.findHandler(inv);
			} catch (ContentHandlerException che) {
				switch (che.getErrorCode()) {
				case 1:
				case 2:
					throw new ConnectionException(Messages.getInstance()
							.get(192), Messages.getInstance().get(128)
							+ file);
				default:
					throw che;
				}
			} catch (SecurityException e) {
				// Don't have permission
				throw new ConnectionException(Messages.getInstance()
						.get(192), Messages.getInstance().get(127) + file);
			}

			if (candidates == null || candidates.length == 0) {
				throw new ConnectionException(Messages.getInstance()
						.get(192), Messages.getInstance().get(128) + file);
			}

			ContentHandler selected = null;
			if (candidates.length > 1) {
				// Bring up content handler selector
				ListBase selectionlist = new ListBase(
						this.owner, -1);
				ToolItem okButton = new ToolItem(
						Messages.getInstance().get(32), owner.getRotate270Image());
				okButton.setFlat(true);

				ToolItem cancelButton = new ToolItem(
						Messages.getInstance().get(26), owner.getOkImage());
				cancelButton.setSelected(true);

				selectionlist.setTitle(Messages.getInstance().get(61));
				selectionlist.setLeftCommand(okButton);
				selectionlist.setRightCommand(cancelButton);
				selectionlist.addToolItem(okButton);
				selectionlist.addToolItem(cancelButton);

				for (int i = 0; i < candidates.length; ++i) {
					selectionlist.getList().add(
							new HostKey(candidates[i]
									.getAppName()));
				}

				ToolItem[] result = new ToolItem[1];
				selectionlist.setListener(new ResultWaiter(this, result));

				// Show selector and wait for a choice.
				synchronized (result) {
					SettingsStore.app.show(selectionlist);
					try {
						result.wait();
					} catch (Exception e) {
						// OK.
					}
				}

				// Get result.
				Object selectedItem = selectionlist.getList()
						.getSelectedItem();
				if (selectedItem == null) {
					return;
				}

				String selName = ((ListItem) selectedItem).getText();
				SettingsStore.app.showPrevious();

				if (result[0] == okButton) {
					return;
				}

				// Get selected content handler.
				for (int i = 0; i < candidates.length; ++i) {
					if (candidates[i].getAppName().equals(selName)) {
						selected = candidates[i];
						break;
					}
				}

				if (selected == null) {
					return;
				}
			} else {
				selected = candidates[0];
			}

			if (log.isDebugEnabled()) {
				log.debug("content handler name: " + selected.getAppName());
				log.debug("content handler id: " + selected.getID());
			}

			inv.setID(selected.getID());

			if (registry.invoke(inv)) {
				// Has been handed over, close for cleanup.
				this.owner.shutdown();
			}

		} catch (Throwable e) {
			throw new ConnectionException(Messages.getInstance()
					.get(192), Messages.getInstance().get(129) + file.toString(), e);
		}
	}

	/**
	 * Returns true when some handler supports open for this name. It checks, in turn, the
	 * lowercased suffix, the MIME type guessed from the name and, finally, any handler of the
	 * wildcard type "*". Any exception is logged and gives false.
	 */
	public boolean canCache(FileEntry file, UserPrompt prompt) throws ConnectionException {

		try {
			Registry registry = Registry.getRegistry(this.owner.getOwner()
					.getClass().getName());

			String name = file.getShortName().toLowerCase();
			int extensionIndex = name.lastIndexOf('.');
			ContentHandler[] forSuffix = null;

			// A suffix is used only when the dot is not first and at least two characters follow
			// it. In "a.txt" index 1 is below 5 - 2, so ".txt", dot included, is looked up; "a.c"
			// and ".profile" go straight to the wildcard check.
			if (extensionIndex > 0 && extensionIndex < name.length() - 2) {
				forSuffix = registry.forSuffix(name.substring(extensionIndex));
				// Find extension specific resolver.
				if (forSuffix != null) {
					for (int i = 0; i < forSuffix.length; ++i) {
						if (forSuffix[i].hasAction("open")) {
							return true;
						}
					}
				}

				// Find type specific resolver.
				forSuffix = registry.forType(ByteUtil
						.getMimeTypeForName(name));
				// forSuffix is reused here to hold the handlers for the guessed MIME type.
				if (forSuffix != null) {
					for (int i = 0; i < forSuffix.length; ++i) {
						if (forSuffix[i].hasAction("open")) {
							return true;
						}
					}
				}
			}

			ContentHandler[] result = registry.forAction("open");
			// Find anonymous resolver.
			if (result != null) {
				for (int i = 0; i < result.length; ++i) {
					if (result[i].hasType("*")) {
						return true;
					}
				}
			}

			return false;
		} catch (Throwable t) {
			if (log.isErrorEnabled()) {
				log.errorCause("failed to check for suffixes.", t);
			}
			return false;
		}
	}
	
	public MediaStreamer createStreamer() {
		return null;
	}
}
