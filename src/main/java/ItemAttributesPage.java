/**
 * A UiCommand that shows one entry's details. execute fetches attributes if the entry is not
 * expanded and follows a link to its target. It then shows the target's description in a choice
 * dialog with a single option. The server Bookmark is read from the browser's factory at
 * construction, and the command starts busy.
 */
public class ItemAttributesPage extends UiCommand {
    private static final Logger log3 = Logger.getLogger(ItemAttributesPage.class);
    private BrowserContainer source;
    private FileEntry item;
    private Bookmark info;
    private String description = null;

    public ItemAttributesPage(MainApp app, BrowserContainer source, FileEntry selectedItem) {
        super(app);
        this.source = source;
        this.item = selectedItem;
        this.info = source.getFactory().getServer();
        setBusy(true);
    }

    public String getTitle() {
        return this.description;
    }

    public void execute() throws ConnectionException {
        // Attributes are fetched only for unexpanded entries. Message 217 is shown first, and this
        // command is passed to the fetch as its progress target.
        if (! this.item.isExpanded()) {
            if (log3.isDebugEnabled()) {
                log3.debug(new StringBuffer().append("updating attributes on: ").append(this.item.toString()).toString());
            }
            this.showDetail(Messages.getInstance().get(217));
            this.item.getFactory().fetchAttributes(this.item, this);
        }
        // Keep the original entry so the error can still name the link after item is replaced by a
        // null target.
        FileEntry n = this.item;
        if (this.item.isLink()) {
            this.item = this.item.getLinkTarget();
        }
        if (this.item == null) {
            throw new ConnectionException(Messages.getInstance().get(192),
                new StringBuffer().append(Messages.getInstance().get(134)).append(n.getShortName()).toString());
        }
        // One option only, so the user can only acknowledge the dialog.
        String[] options = new String[]{Messages.getInstance().get(30)};
        this.askChoice(this.item.getShortName(), this.item.describe(), options, 0);
    }

    public void cleanup() {
    }

    public AbstractFileSystem[] getHandlers() {
        return new AbstractFileSystem[]{this.source.getFactory()};
    }
}
