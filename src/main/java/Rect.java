/**
 * A size (width and height), with an optional left/top position.
 */
public class Rect {
    private int left;
    private int top;
    private int width;
    private int height;

    public Rect() {
    }

    public Rect(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Rect(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public Rect(Rect r) {
        // Copies the four ints, so later setters on either rect do not affect the other.
        this(r.left, r.top, r.width, r.height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** The width. */
    public int a() {
        return width;
    }

    /** The height. */
    public int b() {
        return height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public boolean equals(Object o) {
        // Also false for null, since instanceof is false for null.
        if (!(o instanceof Rect)) {
            return false;
        }
        Rect r = (Rect) o;
        return r.left == left && r.top == top && r.width == width && r.height == height;
    }

    public int hashCode() {
        // Uses the same four fields equals compares, so equal rects hash alike; e.g. (1,2,3,4)
        // gives ((1*31+2)*31+3)*31+4 = 31810.
        return ((left * 31 + top) * 31 + width) * 31 + height;
    }

    public String toString() {
        // Only the size is printed; rects differing just in left or top print alike.
        return "width = " + width + " height = " + height;
    }
}
