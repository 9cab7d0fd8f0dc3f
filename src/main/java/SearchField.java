/**
 * Type-ahead field that a FileListView draws over its top right corner.
 */
public class SearchField extends NamedBase {

    private final FileListView owner;

    public SearchField(FileListView owner, int maxSize) {
        // Starts with empty text; maxSize is passed on unchanged.
        super("", maxSize);
        this.owner = owner;
    }
}
