/**
 * Draws the standard widgets (labels and their sizes) for the toolkit. A label shows its icon and
 * its text side by side or one over the other (text position 0 top, 1 left, 2 bottom, 3 right of
 * the icon), inside the padding, placed by the style's alignment and centred vertically; its
 * offset scrolls a text that is too long.
 */
public class LookAndFeel {

    public LookAndFeel() {
    }

    /** Labels size themselves to their content unless told otherwise. */
    public boolean isDefaultAutoSize() {
        return true;
    }

    public void drawLabel(Graphics g, LabelComponent label) {
        EventData s = label.getStyle();
        boolean rtl = label.isRTL();
        // Left and right padding are asked with the text direction; top and bottom are not.
        int left = label.getX() + s.getPadding(rtl, 1);
        int right = label.getX() + label.getWidth() - s.getPadding(rtl, 3);
        int top = label.getY() + s.getPadding(0);
        int bottom = label.getY() + label.getHeight() - s.getPadding(2);
        Font font = s.getFont();
        String text = label.getText();
        Bitmap icon = label.currentIcon();
        // Same measure as getLabelPreferredSize, so a label sized by it fits its content exactly.
        int[] size = contentSize(label, s, font, text, icon);
        int textW = text == null ? 0 : font.stringWidth(text);
        // Text without width takes no height, so an empty text adds neither height nor gap.
        int textH = textW > 0 ? font.getHeight() : 0;
        int iconW = icon == null ? 0 : icon.getWidth();
        int iconH = icon == null ? 0 : icon.getHeight();
        int gap = gap(label, s, textW, icon);
        int x = left;
        // Alignment applies only when the content fits; wider content starts at the left edge and
        // its text is clipped.
        if (size[0] < right - left) {
            if (s.getAlignment() == 4) {
                x += (right - left - size[0]) / 2;
            } else if (s.getAlignment() == 3) {
                x = right - size[0];
            }
        }
        // Centred vertically: top 10, bottom 30, content height 12 gives y = 14. Taller content
        // starts above top.
        int y = top + (bottom - top - size[1]) / 2;
        int tx;
        int ty;
        switch (label.getTextPosition()) {
            case 0:
                tx = x + (size[0] - textW) / 2;
                ty = y;
                drawIcon(g, icon, x + (size[0] - iconW) / 2, y + textH + gap);
                break;
            case 1:
                tx = x;
                ty = y + (size[1] - textH) / 2;
                drawIcon(g, icon, x + textW + gap, y + (size[1] - iconH) / 2);
                break;
            case 2:
                tx = x + (size[0] - textW) / 2;
                ty = y + iconH + gap;
                drawIcon(g, icon, x + (size[0] - iconW) / 2, y);
                break;
            // Position 3 and any unknown value put the icon left of the text.
            default:
                tx = x + iconW + gap;
                ty = y + (size[1] - textH) / 2;
                drawIcon(g, icon, x, y + (size[1] - iconH) / 2);
                break;
        }
        if (textW > 0) {
            int cx = g.getClipX();
            int cy = g.getClipY();
            int cw = g.getClipWidth();
            int ch = g.getClipHeight();
            // clipRect narrows the saved clip to the padded area; the saved values restore it
            // afterwards.
            g.clipRect(left, top, right - left, bottom - top);
            g.setColor(s.getFgColor());
            g.setFont(font);
            int shift = label.getOffset();
            if (shift == 0) {
                g.drawString(text, tx, ty);
            } else {
                // A scrolling text comes round again after a gap of the visible width.
                int span = textW + Math.max(1, right - tx);
                // The double modulo keeps the shift in 0 to span - 1 even for a negative offset:
                // span 160, offset -10 gives 150.
                shift = ((shift % span) + span) % span;
                g.drawString(text, tx - shift, ty);
                g.drawString(text, tx - shift + span, ty);
            }
            g.setClip(cx, cy, cw, ch);
        }
    }

    /** The size of icon and text with the padding. */
    public Rect getLabelPreferredSize(LabelComponent label) {
        EventData s = label.getStyle();
        boolean rtl = label.isRTL();
        int[] size = contentSize(label, s, s.getFont(), label.getText(), label.currentIcon());
        return new Rect(size[0] + s.getPadding(rtl, 1) + s.getPadding(rtl, 3),
                size[1] + s.getPadding(0) + s.getPadding(2));
    }

    /** The width and height of icon, gap and text as the text position places them. */
    private static int[] contentSize(LabelComponent label, EventData s, Font font, String text, Bitmap icon) {
        int textW = text == null ? 0 : font.stringWidth(text);
        int textH = textW > 0 ? font.getHeight() : 0;
        int iconW = icon == null ? 0 : icon.getWidth();
        int iconH = icon == null ? 0 : icon.getHeight();
        int gap = gap(label, s, textW, icon);
        if (label.getTextPosition() == 1 || label.getTextPosition() == 3) {
            return new int[] {iconW + gap + textW, Math.max(iconH, textH)};
        }
        return new int[] {Math.max(iconW, textW), iconH + gap + textH};
    }

    /** The space between icon and text, when there are both. */
    private static int gap(LabelComponent label, EventData s, int textW, Bitmap icon) {
        return icon != null && textW > 0 ? label.getGap() + s.getSpacing() : 0;
    }

    private static void drawIcon(Graphics g, Bitmap icon, int x, int y) {
        if (icon != null) {
            g.drawImage(icon, x, y);
        }
    }
}
