/**
 * Wraps a page's rebuilt content in the container it is shown in: a scrolling panel that holds
 * the content in its centre.
 */
public class ContentWrapper {

    private ContentWrapper() {
    }

    public static StatusEvent wrap(StatusEvent content) {
        Panel panel = new Panel(new Gap());
        // Only vertical scrolling is switched on here. The content sits in the centre.
        panel.setScrollableY(true);
        panel.addComponent("Center", content);
        return panel;
    }
}
