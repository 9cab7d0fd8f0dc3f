/**
 * The theme of the file lists: check box images and the row height.
 */
public class FileTheme extends Theme {

    public FileTheme() {
        throw new RuntimeException("GAP: FileTheme.<init>");
    }

    public Bitmap[] getCheckImages() {
        throw new RuntimeException("GAP: FileTheme.getCheckImages");
    }

    public int getItemHeight() {
        throw new RuntimeException("GAP: FileTheme.getItemHeight");
    }
}
