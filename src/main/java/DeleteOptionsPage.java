/**
 * Page that shows the delete options; its content is rebuilt when the screen size changes
 * (ResizeListener), and is shown in the wrapper that ContentWrapper makes for it.
 */
public class DeleteOptionsPage extends Panel {

    private StatusEvent content;

    /** The page's own content, without the wrapper. */
    private StatusEvent own;

    public DeleteOptionsPage() {
        super(new Gap());
    }

    /**
     * Builds the content again for the current size from the old content: the page's own content
     * is taken out of the wrapper it is shown in, so that it is wrapped once only.
     */
    public StatusEvent rebuild(StatusEvent old) {
        // When old is the wrapper holding own, own is taken out so it can be wrapped again.
        // Otherwise old is the bare content and becomes own.
        if (own != null && own.getParent() == old) {
            ((Panel) old).removeComponent(own);
        } else {
            own = old;
        }
        // Marked dirty so its size is measured again at the new screen size.
        own.setSizeDirty(true);
        return own;
    }

    static StatusEvent getContent(DeleteOptionsPage page) {
        return page.content;
    }

    /**
     * Shows the content in the page in place of the one before.
     */
    static void setContent(DeleteOptionsPage page, StatusEvent content) {
        // The old content is removed first, so the centre holds only one component.
        if (page.content != null) {
            page.removeComponent(page.content);
        }
        page.content = content;
        if (content != null) {
            page.addComponent("Center", content);
        }
        // Runs even when content is null, so the page lays out empty.
        page.revalidate();
    }
}
