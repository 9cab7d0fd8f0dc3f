/**
 * The layout of a terminal container: a border layout whose "Z" child is laid over the centre,
 * as popup menus are. The flags tell whether the centre fills the whole panel and whether the
 * overlay is scaled to its preferred size.
 */
public class LayoutSettings extends Gap {

    private final boolean fillCenter;
    private final boolean scaleOverlay;
    private StatusEvent overlay;

    public LayoutSettings(boolean fillCenter, boolean scaleOverlay) {
        this.fillCenter = fillCenter;
        this.scaleOverlay = scaleOverlay;
    }

    public void layoutContainer(Panel target) {
        throw new RuntimeException("GAP: LayoutSettings.layoutContainer");
    }

    public void addLayoutComponent(Object constraints, StatusEvent comp, Panel parent) {
        throw new RuntimeException("GAP: LayoutSettings.addLayoutComponent");
    }

    public void removeLayoutComponent(StatusEvent comp) {
        throw new RuntimeException("GAP: LayoutSettings.removeLayoutComponent");
    }
}
