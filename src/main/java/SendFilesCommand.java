/**
 * Checks that the application is active, that at least one file was given, and that the first file
 * is not a directory. Each failed check throws ConnectionException with a localized message. It
 * then shows a status message and hands the files and itself to the display's download handler. It
 * starts busy and has no handlers, so terminate disconnects nothing.
 */
public class SendFilesCommand extends UiCommand {

	private FileEntry[] files;

	public SendFilesCommand(MainApp display, FileEntry[] files) {
		super(display);
		this.files = files;
		setBusy(true);
	}

	public void execute() throws ConnectionException {
		if(SettingsStore.app.isActive()==false) {
			throw new ConnectionException(Messages.getInstance().getString(75));
		}
		

		if (files == null || files.length == 0) {
			throw new ConnectionException(Messages.getInstance().getString(192),"Null input!");
		}

		if (files[0].isDirectory()) {
			throw new ConnectionException(Messages.getInstance().getString(192),"Can only send directory file type.");
		}

		String message = Messages.getInstance().getString(205);

		showMessage(message);

		getDisplay().getDownloadHandler().sendFiles(files, this);

	}

	public void cleanup() {

	}

	public AbstractFileSystem[] getHandlers() {
		return null;
	}

}
