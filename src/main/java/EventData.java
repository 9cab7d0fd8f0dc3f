/**
 * The style of a component (also called Style by some callers): colors, transparency, font,
 * padding and margin per side (0 top, 1 left, 2 bottom, 3 right), border and background painter.
 */
public class EventData {
    private int fgColor;
    private int bgColor = 0xffffff;
    private int transparency = 255;
    private Font font;
    private int[] padding = new int[4];
    private int[] margin = new int[4];
    private Border border;
    private ButtonSet buttonSet;
    private Layouter layouter;
    private int spacing;
    private int alignment;

    public EventData() {
    }

    public EventData(EventData other) {
        throw new RuntimeException("GAP: EventData.<init>");
    }

    public int getFgColor() {
        throw new RuntimeException("GAP: EventData.getFgColor");
    }

    public void setFgColor(int color) {
        throw new RuntimeException("GAP: EventData.setFgColor");
    }

    public void setForegroundColor(int color) {
        throw new RuntimeException("GAP: EventData.setForegroundColor");
    }

    public void setColor(int color) {
        throw new RuntimeException("GAP: EventData.setColor");
    }

    public int getBgColor() {
        throw new RuntimeException("GAP: EventData.getBgColor");
    }

    public void setBgColor(int color) {
        throw new RuntimeException("GAP: EventData.setBgColor");
    }

    public void setBackgroundColor(int color) {
        throw new RuntimeException("GAP: EventData.setBackgroundColor");
    }

    public int getTransparency() {
        throw new RuntimeException("GAP: EventData.getTransparency");
    }

    public void setTransparency(int t) {
        throw new RuntimeException("GAP: EventData.setTransparency");
    }

    public void setBgTransparency(int t) {
        throw new RuntimeException("GAP: EventData.setBgTransparency");
    }

    public void setBackgroundAlpha(int t) {
        throw new RuntimeException("GAP: EventData.setBackgroundAlpha");
    }

    public Font getFont() {
        throw new RuntimeException("GAP: EventData.getFont");
    }

    public void setFont(Font font) {
        throw new RuntimeException("GAP: EventData.setFont");
    }

    public int getPadding(int side) {
        throw new RuntimeException("GAP: EventData.getPadding");
    }

    public int getPadding(boolean rtl, int side) {
        throw new RuntimeException("GAP: EventData.getPadding");
    }

    public int getPaddingFor(boolean rtl, int side) {
        throw new RuntimeException("GAP: EventData.getPaddingFor");
    }

    public void setPadding(int side, int value) {
        throw new RuntimeException("GAP: EventData.setPadding");
    }

    public void setPadding(int top, int bottom, int left, int right) {
        throw new RuntimeException("GAP: EventData.setPadding");
    }

    public int getMargin(int side) {
        throw new RuntimeException("GAP: EventData.getMargin");
    }

    public int getMargin(boolean rtl, int side) {
        throw new RuntimeException("GAP: EventData.getMargin");
    }

    public void setMargin(int side, int value) {
        throw new RuntimeException("GAP: EventData.setMargin");
    }

    public void setMargin(int top, int bottom, int left, int right) {
        throw new RuntimeException("GAP: EventData.setMargin");
    }

    public void setMargins(int top, int bottom, int left, int right) {
        throw new RuntimeException("GAP: EventData.setMargins");
    }

    public Border getBorder() {
        throw new RuntimeException("GAP: EventData.getBorder");
    }

    public void setBorder(Border border) {
        throw new RuntimeException("GAP: EventData.setBorder");
    }

    public ButtonSet getButtonSet() {
        throw new RuntimeException("GAP: EventData.getButtonSet");
    }

    public void setButtonSet(ButtonSet set) {
        throw new RuntimeException("GAP: EventData.setButtonSet");
    }

    public Layouter getLayouter() {
        throw new RuntimeException("GAP: EventData.getLayouter");
    }

    public void setLayouter(Layouter painter) {
        throw new RuntimeException("GAP: EventData.setLayouter");
    }

    public void setBackgroundPainter(Layouter painter) {
        throw new RuntimeException("GAP: EventData.setBackgroundPainter");
    }

    public void setPainter(Layouter painter) {
        throw new RuntimeException("GAP: EventData.setPainter");
    }

    public int getSpacing() {
        throw new RuntimeException("GAP: EventData.getSpacing");
    }

    public void setSpacing(int spacing) {
        throw new RuntimeException("GAP: EventData.setSpacing");
    }

    public int getAlignment() {
        throw new RuntimeException("GAP: EventData.getAlignment");
    }

    public void setAlignment(int alignment) {
        throw new RuntimeException("GAP: EventData.setAlignment");
    }

    public void setAlignment(int horizontal, int vertical) {
        throw new RuntimeException("GAP: EventData.setAlignment");
    }

    public void setRgb(int rgb) {
        throw new RuntimeException("GAP: EventData.setRgb");
    }

    public void setBackground(Border border) {
        throw new RuntimeException("GAP: EventData.setBackground");
    }
}
