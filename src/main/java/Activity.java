import java.util.Hashtable;
import java.util.Vector;

/**
 * A view of one XHTML-MP page: loads the page through its stream provider, parses it with
 * XhtmlParser and lays out the result; links, image maps and redirects call back into it.
 */
public class Activity extends Panel {

    /** Status passed to the listener while a page is being loaded. */
    public static final int STATUS_LOADING = 1;
    /** Status passed to the listener once a page is shown. */
    public static final int STATUS_DISPLAYED = 3;
    /** Status set before a redirect is followed. */
    public static final int STATUS_REDIRECTED = 5;

    /** Whether style elements and linked style sheets are applied. */
    boolean cssEnabled = true;
    /** The first link created on the page; it gets the focus. */
    HtmlLink defaultLink;

    private final ResourceStreamProvider provider;
    private final Hashtable components = new Hashtable();
    private final Vector styleSheets = new Vector();
    private LinkHandler linkHandler;
    private Listener listener;
    private boolean autoResize;
    private boolean selectable;
    private String pageUrl;

    public Activity(ResourceStreamProvider provider) {
        this.provider = provider;
    }

    public ResourceStreamProvider getProvider() {
        return provider;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    public LinkHandler getLinkHandler() {
        return linkHandler;
    }

    public void setLinkHandler(LinkHandler linkHandler) {
        this.linkHandler = linkHandler;
    }

    /**
     * The named components of the page (form controls), by name.
     */
    public Hashtable getComponents() {
        return components;
    }

    public void addStyleSheet(StyleSheet styleSheet) {
        styleSheets.addElement(styleSheet);
    }

    public void setAutoResize(boolean autoResize) {
        this.autoResize = autoResize;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public String getPage() {
        return pageUrl;
    }

    /**
     * Loads and shows the page at the URL; a "#anchor" part scrolls to that anchor.
     */
    public void setPage(String url) {
        throw new RuntimeException("GAP: Activity.setPage");
    }

    public void loadUrl(String url) {
        throw new RuntimeException("GAP: Activity.loadUrl");
    }

    /**
     * Follows a link: loads the resolved address.
     */
    public void setStatus(String address) {
        throw new RuntimeException("GAP: Activity.setStatus");
    }

    /**
     * Sets the page state and tells the listener.
     */
    public void setStatus(int status) {
        throw new RuntimeException("GAP: Activity.setStatus");
    }

    /**
     * A link address made absolute against the current page.
     */
    public String resolveAddress(String address) {
        throw new RuntimeException("GAP: Activity.resolveAddress");
    }

    /**
     * The URL to load for a redirect; null means the current page again.
     */
    public String resolveUrl(String url) {
        throw new RuntimeException("GAP: Activity.resolveUrl");
    }

    public void scrollToAnchor(String anchor) {
        throw new RuntimeException("GAP: Activity.scrollToAnchor");
    }

    /**
     * Lays the page out again after components changed.
     */
    public void refreshView() {
        throw new RuntimeException("GAP: Activity.refreshView");
    }
}
