/**
 * A flow of children with a fixed spacing between them.
 */
public class SpacedLayout extends Layout {
    private int spacing;

    public SpacedLayout(int spacing) {
        this.spacing = spacing;
    }

    public int getSpacing() {
        return spacing;
    }

    public void layoutContainer(Panel parent) {
        throw new RuntimeException("GAP: SpacedLayout.layoutContainer");
    }

    public Rect getPreferredSize(Panel parent) {
        throw new RuntimeException("GAP: SpacedLayout.getPreferredSize");
    }
}
