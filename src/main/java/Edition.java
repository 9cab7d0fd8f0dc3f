/**
 * The edition of this build. Edition 0 is the full edition, in which bookmarks can be made,
 * edited and deleted.
 */
public class Edition {

    public static final int FULL = 0;

    private Edition() {
    }

    /**
     * Always the full edition in this build.
     */
    public static int getEdition() {
        return FULL;
    }
}
