/**
 * Page that shows the delete options; its content is rebuilt when the screen size changes.
 */
public class DeleteOptionsPage extends Panel {

    private StatusEvent content;

    public DeleteOptionsPage() {
    }

    /**
     * Builds the content again for the current size from the old content.
     */
    public StatusEvent rebuild(StatusEvent old) {
        throw new RuntimeException("GAP: DeleteOptionsPage.rebuild");
    }

    static StatusEvent getContent(DeleteOptionsPage page) {
        return page.content;
    }

    static void setContent(DeleteOptionsPage page, StatusEvent content) {
        page.content = content;
    }
}
