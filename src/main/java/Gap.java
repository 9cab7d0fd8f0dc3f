/**
 * The border layout: children placed under the constraints "North", "South", "East", "West" and
 * "Center". North and South take their preferred height over the whole width, East and West their
 * preferred width between them, and Center the rest. Hidden children take no space.
 */
public class Gap extends Layout {
    private StatusEvent north;
    private StatusEvent south;
    private StatusEvent east;
    private StatusEvent west;
    private StatusEvent center;
    private Panel container;

    public Gap() {
    }

    /**
     * Shrinks a content box whose top, bottom, left and right edges start at the padding and move
     * inward as each edge child is placed; center gets whatever box remains. North and south go
     * first, so they span the full padded width, while west and east get only the height left
     * between them. Each side child is placed at its preferred height or width.
     */
    public void layoutContainer(Panel target) {
        container = target;
        EventData s = target.getStyle();
        boolean rtl = target.isRTL();
        // The first argument is the panel's right-to-left flag, passed on to the style with each
        // padding lookup.
        int top = s.getPadding(rtl, 0);
        int bottom = target.getHeight() - s.getPadding(rtl, 2);
        int left = s.getPadding(rtl, 1);
        int right = target.getWidth() - s.getPadding(rtl, 3);
        if (shown(north)) {
            EventData m = north.getStyle();
            // the height may depend on the width it gets (rows that wrap)
            north.setWidth(right - left - m.getMargin(1) - m.getMargin(3));
            int h = north.getPreferredHeight();
            place(north, left + m.getMargin(1), top + m.getMargin(0),
                    right - left - m.getMargin(1) - m.getMargin(3), h);
            // The next child starts below this one and its margins, so center and the sides never
            // overlap north.
            top += h + m.getMargin(0) + m.getMargin(2);
        }
        if (shown(south)) {
            EventData m = south.getStyle();
            south.setWidth(right - left - m.getMargin(1) - m.getMargin(3));
            int h = south.getPreferredHeight();
            place(south, left + m.getMargin(1), bottom - h - m.getMargin(2),
                    right - left - m.getMargin(1) - m.getMargin(3), h);
            bottom -= h + m.getMargin(0) + m.getMargin(2);
        }
        // When right-to-left, the child added as East goes on the left edge and the one added as
        // West on the right.
        StatusEvent realWest = rtl ? east : west;
        StatusEvent realEast = rtl ? west : east;
        if (shown(realWest)) {
            EventData m = realWest.getStyle();
            int w = realWest.getPreferredWidth();
            place(realWest, left + m.getMargin(1), top + m.getMargin(0), w,
                    bottom - top - m.getMargin(0) - m.getMargin(2));
            left += w + m.getMargin(1) + m.getMargin(3);
        }
        if (shown(realEast)) {
            EventData m = realEast.getStyle();
            int w = realEast.getPreferredWidth();
            place(realEast, right - w - m.getMargin(3), top + m.getMargin(0), w,
                    bottom - top - m.getMargin(0) - m.getMargin(2));
            right -= w + m.getMargin(1) + m.getMargin(3);
        }
        if (shown(center)) {
            EventData m = center.getStyle();
            place(center, left + m.getMargin(1), top + m.getMargin(0),
                    right - left - m.getMargin(1) - m.getMargin(3),
                    bottom - top - m.getMargin(0) - m.getMargin(2));
        }
    }

    private static boolean shown(StatusEvent c) {
        return c != null && c.isVisible();
    }

    private static void place(StatusEvent c, int x, int y, int w, int h) {
        c.setX(x);
        c.setY(y);
        // Clamping to zero gives a child that the others have squeezed out an empty size instead
        // of a negative one.
        c.setWidth(Math.max(0, w));
        c.setHeight(Math.max(0, h));
    }

    /**
     * East, west and center sit side by side, so their widths add and the height is their tallest;
     * north and south stack above and below, so their heights add and the width is the widest
     * line. Example: east 20x10, center 50x30 and north 60x5, all without margins, give w =
     * max(70, 60) = 70 and h = 30 + 5 = 35, before padding.
     */
    public Rect getPreferredSize(Panel parent) {
        int w = 0;
        int h = 0;
        if (shown(east)) {
            w += east.getPreferredWidth() + margins(east, true);
            h = Math.max(h, east.getPreferredHeight() + margins(east, false));
        }
        if (shown(west)) {
            w += west.getPreferredWidth() + margins(west, true);
            h = Math.max(h, west.getPreferredHeight() + margins(west, false));
        }
        if (shown(center)) {
            w += center.getPreferredWidth() + margins(center, true);
            h = Math.max(h, center.getPreferredHeight() + margins(center, false));
        }
        if (shown(north)) {
            w = Math.max(w, north.getPreferredWidth() + margins(north, true));
            h += north.getPreferredHeight() + margins(north, false);
        }
        if (shown(south)) {
            w = Math.max(w, south.getPreferredWidth() + margins(south, true));
            h += south.getPreferredHeight() + margins(south, false);
        }
        EventData s = parent.getStyle();
        return new Rect(w + s.getPadding(1) + s.getPadding(3), h + s.getPadding(0) + s.getPadding(2));
    }

    /**
     * Margins 1 and 3 are the horizontal pair, and 0 and 2 the vertical pair; FlowLayout also
     * calls this.
     */
    static int margins(StatusEvent c, boolean horizontal) {
        EventData m = c.getStyle();
        return horizontal ? m.getMargin(1) + m.getMargin(3) : m.getMargin(0) + m.getMargin(2);
    }

    /**
     * The constraint is matched with equals, so null or any other object falls through to the
     * exception.
     */
    public void addLayoutComponent(Object constraints, StatusEvent comp, Panel parent) {
        StatusEvent old = null;
        if ("Center".equals(constraints)) {
            old = center;
            center = comp;
        } else if ("North".equals(constraints)) {
            old = north;
            north = comp;
        } else if ("South".equals(constraints)) {
            old = south;
            south = comp;
        } else if ("East".equals(constraints)) {
            old = east;
            east = comp;
        } else if ("West".equals(constraints)) {
            old = west;
            west = comp;
        } else {
            throw new IllegalArgumentException("cannot add to layout: unknown constraint: " + constraints);
        }
        // A second child under the same constraint replaces the first.
        if (old != null && old != comp) {
            // The old != comp test keeps a child that is added again under its own constraint from
            // being removed.
            parent.removeComponent(old);
        }
    }

    /**
     * Matches by identity; a component held in no slot leaves every slot unchanged.
     */
    public void removeLayoutComponent(StatusEvent comp) {
        if (comp == center) {
            center = null;
        } else if (comp == north) {
            north = null;
        } else if (comp == south) {
            south = null;
        } else if (comp == east) {
            east = null;
        } else if (comp == west) {
            west = null;
        }
    }

    /**
     * Answers null for a component that this layout does not hold.
     */
    public Object getConstraints(StatusEvent comp) {
        if (comp == center) {
            return "Center";
        } else if (comp == north) {
            return "North";
        } else if (comp == south) {
            return "South";
        } else if (comp == east) {
            return "East";
        } else if (comp == west) {
            return "West";
        }
        return null;
    }

    /** The panel last laid out by this layout. */
    public Panel getContainer() {
        // Set by each layoutContainer call; null until the first layout.
        return container;
    }
}
