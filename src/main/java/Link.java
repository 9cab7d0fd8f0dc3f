/**
 * A link read from a help page: its title, the target page, an optional image, and whether it
 * is the back link.
 */
public class Link {

    private final String title;
    private final String url;
    private final Bitmap image;
    private final boolean back;

    /**
     * All fields are final, so a Link never changes after construction. Nothing here checks title,
     * url or image for null.
     */
    public Link(String title, String url, Bitmap image, boolean back) {
        this.title = title;
        this.url = url;
        this.image = image;
        this.back = back;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getImage() {
        return image;
    }

    public boolean isBack() {
        return back;
    }
}
