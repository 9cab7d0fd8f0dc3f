/**
 * An image of the toolkit, over a javax.microedition.lcdui.Image. RGBImage, Animation and
 * LazyAsn1Object (an encoded image decoded on use) extend it.
 */
public class Bitmap {
    protected javax.microedition.lcdui.Image image;

    public Bitmap(Object image) {
        this.image = (javax.microedition.lcdui.Image) image;
    }

    public static Bitmap create(int width, int height) {
        throw new RuntimeException("GAP: Bitmap.create");
    }

    public static Bitmap create(int width, int height, int fillColor) {
        throw new RuntimeException("GAP: Bitmap.create");
    }

    public static Bitmap createImage(byte[] data, int offset, int length) {
        throw new RuntimeException("GAP: Bitmap.createImage");
    }

    public static Bitmap fromPixels(int[] rgb, int width, int height) {
        throw new RuntimeException("GAP: Bitmap.fromPixels");
    }

    public static Bitmap load(String name) {
        throw new RuntimeException("GAP: Bitmap.load");
    }

    public javax.microedition.lcdui.Image getImage() {
        return image;
    }

    public byte[] getEncoded() {
        throw new RuntimeException("GAP: Bitmap.getEncoded");
    }

    public int getWidth() {
        throw new RuntimeException("GAP: Bitmap.getWidth");
    }

    public int getHeight() {
        throw new RuntimeException("GAP: Bitmap.getHeight");
    }

    public Canvas getGraphics() {
        throw new RuntimeException("GAP: Bitmap.getGraphics");
    }

    public Canvas getCanvas() {
        throw new RuntimeException("GAP: Bitmap.getCanvas");
    }

    public Canvas getParent() {
        throw new RuntimeException("GAP: Bitmap.getParent");
    }

    public int[] getRGB() {
        throw new RuntimeException("GAP: Bitmap.getRGB");
    }

    public int[] copyPixels() {
        throw new RuntimeException("GAP: Bitmap.copyPixels");
    }

    public void readPixels(int[] rgb, int offset, int x, int y, int width, int height) {
        throw new RuntimeException("GAP: Bitmap.readPixels");
    }

    void collect(int[] rgb, int offset, int x, int y, int width, int height) {
        throw new RuntimeException("GAP: Bitmap.collect");
    }

    public int[] computeBounds() {
        throw new RuntimeException("GAP: Bitmap.computeBounds");
    }

    public Object createMask() {
        throw new RuntimeException("GAP: Bitmap.createMask");
    }

    public Bitmap applyMask(Object mask) {
        throw new RuntimeException("GAP: Bitmap.applyMask");
    }

    public Bitmap subImage(int x, int y, int width, int height, boolean processAlpha) {
        throw new RuntimeException("GAP: Bitmap.subImage");
    }

    public Bitmap getNestedElement(int x, int y, int width, int height, boolean processAlpha) {
        throw new RuntimeException("GAP: Bitmap.getNestedElement");
    }

    public Bitmap getChildAt(int i) {
        throw new RuntimeException("GAP: Bitmap.getChildAt");
    }

    public Bitmap getChildByTag(byte b) {
        throw new RuntimeException("GAP: Bitmap.getChildByTag");
    }

    public Bitmap getElementAt(int index) {
        throw new RuntimeException("GAP: Bitmap.getElementAt");
    }

    public Bitmap getElementAfter(int i) {
        throw new RuntimeException("GAP: Bitmap.getElementAfter");
    }

    public Bitmap getSubElement(int i, int j) {
        throw new RuntimeException("GAP: Bitmap.getSubElement");
    }

    public void setElement(int index, int element) {
        throw new RuntimeException("GAP: Bitmap.setElement");
    }

    public int getLength() {
        throw new RuntimeException("GAP: Bitmap.getLength");
    }

    public int getHeaderLength() {
        throw new RuntimeException("GAP: Bitmap.getHeaderLength");
    }

    public boolean isConstructed() {
        throw new RuntimeException("GAP: Bitmap.isConstructed");
    }

    public boolean getBoolean() {
        throw new RuntimeException("GAP: Bitmap.getBoolean");
    }

    public Bitmap scaled(int width, int height) {
        throw new RuntimeException("GAP: Bitmap.scaled");
    }

    public Bitmap scaled(byte percent) {
        throw new RuntimeException("GAP: Bitmap.scaled");
    }

    public Bitmap rotated(int degrees) {
        throw new RuntimeException("GAP: Bitmap.rotated");
    }

    public Bitmap withAlpha(byte alpha) {
        throw new RuntimeException("GAP: Bitmap.withAlpha");
    }

    public boolean isAnimated() {
        throw new RuntimeException("GAP: Bitmap.isAnimated");
    }

    public boolean animate() {
        throw new RuntimeException("GAP: Bitmap.animate");
    }

    public boolean tick() {
        throw new RuntimeException("GAP: Bitmap.tick");
    }

    public void setFrame(int frame) {
        throw new RuntimeException("GAP: Bitmap.setFrame");
    }

    public void setTime(int time) {
        throw new RuntimeException("GAP: Bitmap.setTime");
    }

    /** Draws this image on the canvas at x, y. */
    protected void visit(Canvas canvas, Object nativeGraphics, int x, int y) {
        throw new RuntimeException("GAP: Bitmap.visit");
    }

    /** Nearest-neighbour scaling of an ARGB array, row by row through a line buffer. */
    void scaleArray(int srcWidth, int srcHeight, int height, int width, int[] currentArray, int[] destinationArray) {
        throw new RuntimeException("GAP: Bitmap.scaleArray");
    }

    /** A blank mutable image (callers also knew this as ImageFactory.createImage). */
    public static Bitmap createImage(int width, int height) {
        return create(width, height);
    }
}
