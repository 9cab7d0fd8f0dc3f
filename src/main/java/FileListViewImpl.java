/**
 * The file list of a browser tab.
 */
class FileListViewImpl extends FileListView {

    /**
     * Only constructs; all behaviour comes from FileListView.
     */
    FileListViewImpl(Bitmap icon) {
        super(icon);
    }
}
