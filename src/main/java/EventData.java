/**
 * The style of a component (also called Style by some callers): colors, background opacity, font,
 * padding and margin per side (0 top, 1 left, 2 bottom, 3 right), border and background painter.
 * Callers know some members under several names: a button set and a background are the border
 * (a ButtonSet paints the whole background), a painter is the background painter (Layouter), the
 * color of a style and its rgb are the background color, the alpha is the transparency.
 */
public class EventData {
    private int fgColor;
    /**
     * A new style has a white, fully opaque background.
     */
    private int bgColor = 0xffffff;
    private int transparency = 255;
    private Font font;
    /**
     * Index order is top, left, bottom, right; 2 pixels each by default.
     */
    private int[] padding = {2, 2, 2, 2};
    private int[] margin = {2, 2, 2, 2};
    private Border border;
    private Layouter layouter;
    private int spacing;
    private int alignment;

    public EventData() {
    }

    /**
     * Padding and margin are copied into new arrays, so the copy's sides change independently;
     * font, border and painter are shared.
     */
    public EventData(EventData other) {
        fgColor = other.fgColor;
        bgColor = other.bgColor;
        transparency = other.transparency;
        font = other.font;
        padding = new int[] {other.padding[0], other.padding[1], other.padding[2], other.padding[3]};
        margin = new int[] {other.margin[0], other.margin[1], other.margin[2], other.margin[3]};
        border = other.border;
        layouter = other.layouter;
        spacing = other.spacing;
        alignment = other.alignment;
    }

    public int getFgColor() {
        return fgColor;
    }

    public void setFgColor(int color) {
        // Only the low 24 bits are kept, e.g. 0x80ff0000 becomes 0xff0000.
        fgColor = color & 0xffffff;
    }

    public void setForegroundColor(int color) {
        setFgColor(color);
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int color) {
        bgColor = color & 0xffffff;
    }

    public void setBackgroundColor(int color) {
        setBgColor(color);
    }

    public void setColor(int color) {
        setBgColor(color);
    }

    public void setRgb(int rgb) {
        setBgColor(rgb);
    }

    /** The opacity of the background, 0 (none drawn) to 255 (opaque). */
    public int getTransparency() {
        return transparency;
    }

    public void setTransparency(int t) {
        // Masked to 0..255: 256 becomes 0 and -1 becomes 255.
        transparency = t & 0xff;
    }

    public void setBgTransparency(int t) {
        setTransparency(t);
    }

    public void setBackgroundAlpha(int t) {
        setTransparency(t);
    }

    public Font getFont() {
        // An unset font reads as the default font.
        return font != null ? font : Font.getDefaultFont();
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public int getPadding(int side) {
        // A side outside 0..3 throws ArrayIndexOutOfBoundsException.
        return padding[side];
    }

    /** The padding of the side as laid out: left and right change places right to left. */
    public int getPadding(boolean rtl, int side) {
        return padding[mirror(rtl, side)];
    }

    public int getPaddingFor(boolean rtl, int side) {
        return getPadding(rtl, side);
    }

    public void setPadding(int side, int value) {
        padding[side] = value;
    }

    /**
     * Arguments come top, bottom, left, right, but are stored in side order top, left, bottom,
     * right.
     */
    public void setPadding(int top, int bottom, int left, int right) {
        padding = new int[] {top, left, bottom, right};
    }

    public int getMargin(int side) {
        return margin[side];
    }

    /** The margin of the side as laid out: left and right change places right to left. */
    public int getMargin(boolean rtl, int side) {
        return margin[mirror(rtl, side)];
    }

    public void setMargin(int side, int value) {
        margin[side] = value;
    }

    public void setMargin(int top, int bottom, int left, int right) {
        // Same argument order as setPadding: bottom comes second but is stored at index 2.
        margin = new int[] {top, left, bottom, right};
    }

    public void setMargins(int top, int bottom, int left, int right) {
        setMargin(top, bottom, left, right);
    }

    private static int mirror(boolean rtl, int side) {
        // Right to left swaps left and right: 4 - 1 = 3 and 4 - 3 = 1; top and bottom keep their
        // index.
        return rtl && (side == 1 || side == 3) ? 4 - side : side;
    }

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    /** The border when it is a button set, else null. */
    public ButtonSet getButtonSet() {
        return border instanceof ButtonSet ? (ButtonSet) border : null;
    }

    public void setButtonSet(ButtonSet set) {
        setBorder(set);
    }

    public void setBackground(Border border) {
        setBorder(border);
    }

    /** The painter drawn over the background color. */
    public Layouter getLayouter() {
        return layouter;
    }

    public void setLayouter(Layouter painter) {
        layouter = painter;
    }

    public void setBackgroundPainter(Layouter painter) {
        setLayouter(painter);
    }

    public void setPainter(Layouter painter) {
        setLayouter(painter);
    }

    /** Extra space between a label's icon and its text. */
    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    /** The horizontal alignment of the content: 1 left, 4 centre, 3 right (other values: left). */
    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /** Sets the horizontal alignment; no painter places content by a vertical alignment. */
    public void setAlignment(int horizontal, int vertical) {
        setAlignment(horizontal);
    }
}
