/**
 * The path box of a browser tab: a label showing the current folder.
 */
class PathField extends LabelComponent {

    private final BrowserContainer browser;

    PathField(BrowserContainer browser) {
        super();
        // The tab whose current folder this box shows.
        this.browser = browser;
    }
}
