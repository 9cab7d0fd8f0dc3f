/**
 * One row of a FileListView: icon, label, extension, description and date, with an optional
 * check box. FileListView fills the public fields before each paint.
 */
public class FileCell extends StatusEvent {

    private final FileListView owner;
    /** 1 for the cell with a check box, 0 otherwise. */
    private final int style;
    private final Bitmap checkedImage;
    private final Bitmap uncheckedImage;

    public String label;
    public Bitmap icon;
    public boolean selected;
    public boolean checked;
    public String extension;
    public String description;
    public boolean folder;
    public int index = -1;
    public long modified;
    public boolean marked;

    public FileCell(FileListView owner, int style, Bitmap checkedImage, Bitmap uncheckedImage) {
        this.owner = owner;
        this.style = style;
        this.checkedImage = checkedImage;
        this.uncheckedImage = uncheckedImage;
    }

    /**
     * Drops the cached layout, so the next paint measures the cell again.
     */
    public void invalidate() {
        setSizeDirty(true);
    }

    /**
     * Check box, icon, then the label with the extension on the right; under them the
     * description and the modified date in the owner's small fonts. A selected cell fills its
     * background in the focused style's colour.
     */
    public void paint(Canvas c) {
        // Padding sides: 0 top, 1 left, 2 bottom, 3 right.
        EventData style = selected ? getFocusedStyle() : getNormalStyle();
        int x = getX() + style.getPadding(1);
        int y = getY() + style.getPadding(0);
        int right = getX() + getWidth() - style.getPadding(3);
        int height = getHeight() - style.getPadding(0) - style.getPadding(2);
        // Pixels between check box, icon and text, and between label and extension.
        int gap = 4;
        if (selected) {
            c.setColor(style.getBgColor());
            // Only a selected cell fills its background; an unselected one leaves what is under
            // it.
            c.fillRect(getX(), getY(), getWidth(), getHeight());
        }
        if (this.style == 1) {
            Bitmap box = checked ? checkedImage : uncheckedImage;
            // A missing image leaves no room for the box.
            if (box != null) {
                c.drawImage(box, x, y + (height - box.getHeight()) / 2);
                x += box.getWidth() + gap;
            }
        }
        if (icon != null) {
            c.drawImage(icon, x, y + (height - icon.getHeight()) / 2);
            x += icon.getWidth() + gap;
        }
        Font font = style.getFont();
        Font small = FileListView.getAnchorInsets(owner);
        Font smaller = FileListView.getExtraInsets(owner);
        // A second line appears for a non-empty description or a positive time; a time of 0 or
        // less shows no date.
        boolean second = (description != null && description.length() > 0) || modified > 0;
        int textHeight = font.getHeight() + (second ? small.getHeight() : 0);
        // The text is centred but never starts above the padding, e.g. height 40 and text 30 put
        // it 5 pixels down.
        int ty = y + Math.max(0, (height - textHeight) / 2);
        c.setColor(style.getFgColor());
        // The extension is placed first at the right edge, so the label is clipped to the space
        // left of it.
        if (extension != null && extension.length() > 0) {
            c.setFont(smaller);
            int w = smaller.stringWidth(extension);
            c.drawString(extension, right - w, ty);
            right -= w + gap;
        }
        c.setFont(font);
        if (label != null) {
            c.drawString(clip(label, font, right - x), x, ty);
        }
        if (second) {
            c.setFont(small);
            String line = description != null ? description : "";
            if (modified > 0) {
                // The description and the date are joined by two spaces.
                line = (line.length() > 0 ? line + "  " : "") + formatDate(modified);
            }
            c.drawString(clip(line, small, right - x), x, ty + font.getHeight());
        }
        if (marked) {
            // A 3-pixel bar at the right edge, in the foreground colour set above.
            c.fillRect(getX() + getWidth() - 3, getY(), 3, getHeight());
        }
    }

    /**
     * Cuts the text to fit the width, ending it in "..".
     */
    private static String clip(String text, Font font, int width) {
        // A width of zero or less returns the text unclipped.
        if (width <= 0 || font.stringWidth(text) <= width) {
            return text;
        }
        int end = text.length();
        // Drops one character at a time; if even ".." does not fit, only ".." is returned.
        while (end > 0 && font.stringWidth(text.substring(0, end) + "..") > width) {
            end--;
        }
        return text.substring(0, end) + "..";
    }

    private static String formatDate(long time) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(new java.util.Date(time));
        // Calendar months count from 0, hence the +1; the text is year-month-day hour:minute in
        // the default time zone.
        return cal.get(java.util.Calendar.YEAR) + "-" + two(cal.get(java.util.Calendar.MONTH) + 1) + "-"
                + two(cal.get(java.util.Calendar.DAY_OF_MONTH)) + " " + two(cal.get(java.util.Calendar.HOUR_OF_DAY))
                + ":" + two(cal.get(java.util.Calendar.MINUTE));
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
