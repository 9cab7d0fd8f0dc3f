/**
 * This class represents a box in 2D space
 * I.e. a quadruple of x, y, width and height.
 * This works like a simple Rectangle class
 */
public class Box {

	private int x,y;
	private Rect size;

	/**
	 * Constructor for Box
	 */
	public Box() {
		size = new Rect();
	}

	public Box(int x, int y, Rect size) {
		this.x = x;
		this.y = y;
		this.size = size;
	}

	public Box(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.size = new Rect(width, height);
	}

	public Box(Box b) {
		this(b.getX(), b.getY(), b.getSize().getWidth(), b.getSize().getHeight());
	}

	/**
	 * Returns the size.
	 * @return Rect
	 */
	public Rect getSize() {
		return size;
	}

	/**
	 * Returns the x.
	 * @return int
	 */
	public int getX() {
		return x;
	}

	/**
	 * Returns the y.
	 * @return int
	 */
	public int getY() {
		return y;
	}

	/**
	 * Returns a string representation of the Box.
	 * @return java.lang.String
	 */
	public String toString() {
		return "x = " + x + " y = " + y + " size = " + size;
	}
	/**
	 * Sets the x.
	 * @param x The x to set
	 */
	public void setX(int x) {
		this.x = x;
	}

	/**
	 * Sets the y.
	 * @param y The y to set
	 */
	public void setY(int y) {
		this.y = y;
	}

	/**
	 * Checks if this Box contains the Box b completely.
	 * @param b Box
	 * @return true if this Box entirely contains the Box b
	 */
	public boolean containsRect(Box b) {
		return containsRect(b.x, b.y, b.size.getWidth(), b.size.getHeight());
	}

	/**
	 * Checks if this Box containes the rectangle specified by the int parameters
	 * @param x x-coordinate of the rectangle to be tested
	 * @param y y-coordinate of the rectangle to be tested
	 * @param width width of the rectangle to be tested
	 * @param height height of the rectangle to be tested
	 * @return true if the rectangle (x,y,width,height) is entirely enclosed in this Box
	 */
	public boolean containsRect(int x, int y, int width, int height) {
		// Edges are inclusive, so a box contains a rectangle of the same size.
		return  (this.x <= x &&
				this.y <= y &&
				this.x + size.getWidth() >= x + width &&
				this.y + size.getHeight() >= y + height);
	}

	public static boolean rectContainsRect(int containerX, int containerY,
												 int containerWidth, int containerHeight,
												 int containedX, int containedY,
												 int containedWidth, int containedHeight) {
		return  (containerX <= containedX &&
				containerY <= containedY &&
				containerX + containerWidth >= containedX + containedWidth &&
				containerY + containerHeight >= containedY + containedHeight);
	}

	/**
	 * Checks if this Box contains the point specified by x and y-coordinate
	 * @param x x-coordinate of the point
	 * @param y y-coordinate of the point
	 * @return true if the point (x,y) is contained in this Box
	 */
	public boolean containsPoint(int x, int y) {
		// Inclusive on all sides, so a point at x + width still counts as inside.
		return (this.x <= x &&
				this.y <= y &&
				this.x + size.getWidth() >= x &&
				this.y + size.getHeight() >= y);
	}

	/**
	 * Calculates the intersection of this Box and the rectangle specified
	 * by the x,y,width and height parameters and returns the resulting Box.
	 * @param x x-coordinate of the rectangle
	 * @param y y-coordinate of the rectangle
	 * @param width width of the rectangle
	 * @param height height of the rectangle
	 * @return The intersecting Box
	 */
	public Box intersection(int x, int y, int width, int height) {
		int x1 = this.x;
		int y1 = this.y;
		int x2 = x;
		int y2 = y;

		// Far edges are computed as long, so x + width cannot wrap around the int range.
		long tx1 = x1;
		long ty1 = y1;
		long tx2 = x2;
		long ty2 = y2;
		tx1 += size.getWidth();
		ty1 += size.getHeight();
		tx2 += width;
		ty2 += height;

		if (x1 < x2) {
			x1 = x2;
		}
		if (y1 < y2) {
			y1 = y2;
		}
		if (tx1 > tx2) {
			tx1 = tx2;
		}
		if (ty1 > ty2) {
			ty1 = ty2;
		}
		// Width and height of the overlap. They are negative when the boxes do not intersect, for
		// example (0,0,10,10) with (20,0,5,5) gives width -5.
		tx1 -= x1;
		ty1 -= y1;
		// overflow checking
		if (tx1 < -2147483648) {
			// Width exceeds range
			tx1 = -2147483648;
		}
		if (ty1 < -2147483648) {
			// Height exceeds range
			ty1 = -2147483648;
		}
		return new Box(x1, y1, (int) tx1, (int) ty1);
	}

	/**
	 * Checks if this Box intersects the rectangle specified by the int parameters.
	 * @param x x-coordinate of the rectangle
	 * @param y y-coordinate of the rectangle
	 * @param width width of the rectangle
	 * @param height height of the rectangle
	 * @return true if this Box intersects the rectangle, false otherwise.
	 */
	public boolean intersects(int x, int y, int width, int height) {
    	int tw = this.size.getWidth();
        int th = this.size.getHeight();
        return rectsIntersect(this.x,this.y,tw,th,x,y,width,height);
	}

    /**
     * Empty or negative sizes never intersect. Each far-edge test also accepts a sum that wrapped
     * below its origin, which treats an overflowing extent as reaching to infinity.
     */
    public static boolean	rectsIntersect(int ax, int ay,
                                           int aw, int ah,
                                           int bx, int by,
                                           int bw, int bh) {
      int tw = bw;
      int th = bh;
      int rw = aw;
      int rh = ah;
      if (tw <= 0 || th <= 0 || rw <= 0 || rh <= 0) {
        return false;
      }
      int tx = bx;
      int ty = by;
      tw += tx;
      th += ty;
      rw += ax;
      rh += ay;

      //      overflow || intersect
      return ((tw < tx || tw > ax)
              && (th < ty || th > ay)
              && (rw < ax || rw > tx)
              && (rh < ay || rh > ty));

    }

	/** The size of the box. */
	public Rect getBounds() {
		return size;
	}

	public int getLeft() {
		return x;
	}

	public int getTop() {
		return y;
	}

	public void setLeft(int left) {
		this.x = left;
	}

	public void setTop(int top) {
		this.y = top;
	}
}
