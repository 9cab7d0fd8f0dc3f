/**
 * A read-only block of text that wraps over several lines.
 */
public class TextPanel extends StatusEvent {

    private String text;
    private boolean wrapped = true;

    public TextPanel() {
        this("");
    }

    public TextPanel(String text) {
        // Null is stored as an empty string, so getText and wrap never see null.
        this.text = text == null ? "" : text;
        setStyleClass("TextArea");
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        refresh();
    }

    public boolean isWrapped() {
        return wrapped;
    }

    public void setWrapped(boolean wrapped) {
        // The panel is laid out again only when the setting actually changes.
        if (this.wrapped != wrapped) {
            this.wrapped = wrapped;
            refresh();
        }
    }

    /** The panel the text sits in, where a screen may put more components beside it. */
    public Panel getLayout() {
        return getParent();
    }

    /**
     * The lines of the text: split at line breaks and, when wrapped, at the last blank that
     * fits the width (a word wider than the width is cut).
     */
    public static String[] wrap(String text, Font font, int width, boolean wrapped) {
        java.util.Vector lines = new java.util.Vector();
        String[] paragraphs = ByteUtil.split(text, '\n');
        for (int p = 0; p < paragraphs.length; p++) {
            String rest = paragraphs[p];
            // A width of zero or less, or wrapping off, keeps each paragraph as one line.
            while (wrapped && width > 0 && rest.length() > 0 && font.stringWidth(rest) > width) {
                int end = rest.length();
                // Shrinks to the longest prefix that fits, but never below one character, so every
                // pass uses up text and the loop ends.
                while (end > 1 && font.substringWidth(rest, 0, end) > width) {
                    end--;
                }
                // A blank at index end also counts, and one at index 0 is ignored. Example: "ab
                // cd" where four characters fit gives end 4, blank 2, line "ab" and rest "cd",
                // with the blank dropped.
                int blank = rest.lastIndexOf(' ', end);
                int cut = blank > 0 ? blank : end;
                lines.addElement(rest.substring(0, cut));
                rest = rest.substring(blank > 0 ? cut + 1 : cut);
            }
            lines.addElement(rest);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** The text wraps at the width its parent's layout gives it, known before the layout sets it. */
    private int textWidth(EventData style) {
        Panel p = getParent();
        // Uses the parent's available width less margins once the parent has a size, else its own
        // width, else the display width. Padding sides 1 and 3 then come off.
        int width = p != null && p.getWidth() > 0 ? p.getAvailableWidth() - Gap.margins(this, true)
                : getWidth() > 0 ? getWidth() : Device.getInstance().getDisplayWidth();
        return width - style.getPadding(isRTL(), 1) - style.getPadding(isRTL(), 3);
    }

    public void paint(Graphics g) {
        EventData style = getStyle();
        Font font = style.getFont();
        g.setFont(font);
        g.setColor(style.getFgColor());
        String[] lines = wrap(text, font, textWidth(style), wrapped);
        int x = getX() + style.getPadding(isRTL(), 1);
        int y = getY() + style.getPadding(0);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y + i * font.getHeight());
        }
    }

    /** The wrapping follows the width: measured anew each time, as a panel is. */
    public Rect getPreferredSize() {
        // Marks the size stale so wrap runs again on each call, because the width can change.
        setSizeDirty(true);
        return super.getPreferredSize();
    }

    protected Rect createView() {
        EventData style = getStyle();
        Font font = style.getFont();
        String[] lines = wrap(text, font, textWidth(style), wrapped);
        int width = 0;
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, font.stringWidth(lines[i]));
        }
        // The widest line plus padding sides 1 and 3. The height is lines times font height plus
        // sides 0 and 2, e.g. 3 lines of 12 with padding 2 give 40.
        return new Rect(width + style.getPadding(1) + style.getPadding(3),
                lines.length * font.getHeight() + style.getPadding(0) + style.getPadding(2));
    }
}
