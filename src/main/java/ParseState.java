/**
 * The state of one open tag while a help page is parsed: its panel, font, alignment (0 center,
 * 1 left, 2 right) and whether its content is hidden. A state starts with the values of its
 * parent; the root state has no tag and no parent.
 */
class ParseState {

    final String tag;
    final ParseState parent;
    Panel panel;
    Font font;
    int align;
    boolean hidden;

    ParseState(String tag, ParseState parent) {
        this.tag = tag;
        this.parent = parent;
        // its runs, rules and inner panels are stacked, one under the other
        this.panel = new Panel(new BorderLayout(BorderLayout.Y_AXIS));
        // A child takes font, alignment and hidden from its parent, so content under a hidden tag
        // stays hidden in nested tags.
        if (parent != null) {
            this.font = parent.font;
            this.align = parent.align;
            this.hidden = parent.hidden;
        } else {
            this.font = Font.getDefaultFont();
            // The root is left aligned (1) and visible, in the default font.
            this.align = 1;
            this.hidden = false;
        }
    }
}
