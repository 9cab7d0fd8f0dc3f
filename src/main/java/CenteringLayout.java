/**
 * Layout that keeps one child added under the constraint "Z". Any other component goes to the
 * superclass.
 */
public class CenteringLayout extends Gap {

	private StatusEvent child;
	private boolean centerHorizontally, centerVertically;

	public CenteringLayout(boolean centerH, boolean centerV) {
		this.centerHorizontally = centerH;
		this.centerVertically = centerV;
	}

	/**
	 * Lays out the panel components. 
	 */
	public void layoutContainer(Panel target) {
		super.layoutContainer(target);
		StatusEvent parent = getContainer();
		if (parent != null && child != null) {

			Rect rect = child.getPreferredSize();

			// A child that is too wide, or one that is not centred horizontally, fills the
			// parent minus padding.
			if (rect.getWidth() >= parent.getWidth()
				|| !centerHorizontally) {
				child.setX(parent.getX() + child.getStyle().getPadding(1));
				child.setWidth(parent.getWidth()
					- (child.getStyle().getPadding(1)
						+ child.getStyle().getPadding(3)));

			} else {
				// Centers within the parent's width.
				child.setX(parent.getX()
					+ child.getStyle().getPadding(1)	+ (parent.getWidth()
						- rect.getWidth())
						/ 2);
				child.setWidth(rect.getWidth());
			}
			if (rect.getHeight() >= parent.getHeight() || !centerVertically) {
				child.setY(parent.getY() + child.getStyle().getPadding(0));
				child.setHeight(parent.getHeight()
					- (child.getStyle().getPadding(0)
						+ child.getStyle().getPadding(2)));
			} else {
				child.setY(parent.getY()
					+ child.getStyle().getPadding(0)	+ (parent.getHeight()
						- rect.getHeight())
						/ 2);
				child.setHeight(rect.getHeight());
			}
		}
	}

	/**
	 * Adds the specified component to the layout.
	 */
	public void addLayoutComponent(Object constraints, StatusEvent comp, Panel _parent) {
		// Adding a second "Z" component replaces the first and removes it from the parent.
		if (constraints.equals("Z")) {
			StatusEvent oldChild = child;
			child = comp;
			if (oldChild != null && oldChild != comp) {
				_parent.remove(oldChild);
			}
		}

		else {
			super.addLayoutComponent(constraints, comp, _parent);
		}
	}
	/**
	 * Returns the constraints of the specified component.
	 */
	public Object getConstraints(StatusEvent comp) {
		if (comp == child) {
			return "Z";
		} else {
			return super.getConstraints(comp);
		}
	}

	/**
	 * Removes the specified component from the layout.
	 */
	public void removeLayoutComponent(StatusEvent comp) {
		if (comp == child) {
			child = null;
		} else {
			super.removeLayoutComponent(comp);
		}
	}

	public boolean isExclusive() {
		return true;
	}

}
