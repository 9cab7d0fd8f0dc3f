/**
 * One row of a FileListView: icon, label, extension, description and date, with an optional
 * check box. FileListView fills the public fields before each paint.
 */
public class FileCell extends StatusEvent {

    private final FileListView owner;
    /** 1 for the cell with a check box, 0 otherwise. */
    private final int style;
    private final Bitmap checkedImage;
    private final Bitmap uncheckedImage;

    public String label;
    public Bitmap icon;
    public boolean selected;
    public boolean checked;
    public String extension;
    public String description;
    public boolean folder;
    public int index = -1;
    public long modified;
    public boolean marked;

    public FileCell(FileListView owner, int style, Bitmap checkedImage, Bitmap uncheckedImage) {
        this.owner = owner;
        this.style = style;
        this.checkedImage = checkedImage;
        this.uncheckedImage = uncheckedImage;
    }

    /**
     * Drops the cached layout, so the next paint measures the cell again.
     */
    public void invalidate() {
        throw new RuntimeException("GAP: FileCell.invalidate");
    }

    public void paint(Canvas c) {
        throw new RuntimeException("GAP: FileCell.paint");
    }
}
