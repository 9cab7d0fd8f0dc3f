import java.util.Vector;

/**
 * The layout of a terminal container: a border layout whose "Z" children are laid over the
 * centre, as popup menus are. The flags tell whether the centre fills the whole panel and whether
 * the overlays are scaled to their preferred size.
 */
public class LayoutSettings extends Gap {

    private final boolean fillCenter;
    private final boolean scaleOverlay;
    private final Vector overlays = new Vector();
    private StatusEvent center;

    public LayoutSettings(boolean fillCenter, boolean scaleOverlay) {
        this.fillCenter = fillCenter;
        this.scaleOverlay = scaleOverlay;
    }

    public void layoutContainer(Panel target) {
        // The border layout runs first; a filling centre is then placed again over the whole
        // panel, replacing the area it was given.
        super.layoutContainer(target);
        if (fillCenter && center != null) {
            place(center, target.getX(), target.getY(), target.getWidth(), target.getHeight());
        }
        // Overlays are placed last and never reach the border layout, so they play no part in its
        // sizing.
        for (int i = 0; i < overlays.size(); i++) {
            StatusEvent overlay = (StatusEvent) overlays.elementAt(i);
            int w = target.getWidth();
            int h = target.getHeight();
            if (scaleOverlay) {
                // the preferred size, centred on the panel
                w = Math.min(w, overlay.getPreferredWidth());
                h = Math.min(h, overlay.getPreferredHeight());
            }
            // Example: a 240x320 panel with a 200x100 overlay places it 20 across and 110 down;
            // min keeps the offsets from going negative.
            place(overlay, target.getX() + (target.getWidth() - w) / 2, target.getY() + (target.getHeight() - h) / 2, w, h);
        }
    }

    private static void place(StatusEvent comp, int x, int y, int w, int h) {
        comp.setX(x);
        comp.setY(y);
        comp.setWidth(w);
        comp.setHeight(h);
    }

    public void addLayoutComponent(Object constraints, StatusEvent comp, Panel parent) {
        if ("Z".equals(constraints)) {
            overlays.addElement(comp);
            return;
        }
        if ("Center".equals(constraints)) {
            // A later Center child replaces the earlier one here as well.
            center = comp;
        }
        super.addLayoutComponent(constraints, comp, parent);
    }

    public void removeLayoutComponent(StatusEvent comp) {
        // An overlay was never given to the border layout, so it is not passed on.
        if (overlays.removeElement(comp)) {
            return;
        }
        if (comp == center) {
            center = null;
        }
        super.removeLayoutComponent(comp);
    }
}
