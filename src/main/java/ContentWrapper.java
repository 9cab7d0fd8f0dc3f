/**
 * Wraps a page's rebuilt content in the container it is shown in.
 */
public class ContentWrapper {

    private ContentWrapper() {
    }

    public static StatusEvent wrap(StatusEvent content) {
        throw new RuntimeException("GAP: ContentWrapper.wrap");
    }
}
