/*
 * Renders into small off-screen bitmaps and checks single ARGB pixels to pin down how the drawing
 * layer blends, clips, scales, stretches and lays out. A one-time setup installs a headless
 * MicroEmulator J2SE device so lcdui images can be created without a screen. Each test then builds
 * a Bitmap, paints through its Canvas or a component, and reads pixels back from the row-major
 * getRGB array. Pixels nothing was drawn on read as opaque white, and the assertions use that as
 * the background.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The drawing layer on lcdui images of MicroEmulator's J2SE device (works headless): alpha
 * fills, scaling, clipped glyphs, stretched button sets, the tile painter, labels and images, the
 * selected row of a list.
 */
public class DrawTest {

    /**
     * The context is created before the display because the display's constructor takes it; the
     * one-slot array lets the anonymous context hand back that display once it exists. The device
     * is initialised with the same context and registered with DeviceFactory last.
     */
    @BeforeClass
    public static void device() {
        final org.microemu.device.j2se.J2SEFontManager fonts = new org.microemu.device.j2se.J2SEFontManager();
        final org.microemu.device.DeviceDisplay[] display = new org.microemu.device.DeviceDisplay[1];
        org.microemu.EmulatorContext context = new org.microemu.EmulatorContext() {
            public org.microemu.DisplayComponent getDisplayComponent() { return null; }
            public org.microemu.device.InputMethod getDeviceInputMethod() { return null; }
            public org.microemu.device.DeviceDisplay getDeviceDisplay() { return display[0]; }
            public org.microemu.device.FontManager getDeviceFontManager() { return fonts; }
            public java.io.InputStream getResourceAsStream(String name) { return DrawTest.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        display[0] = new org.microemu.device.j2se.J2SEDeviceDisplay(context);
        org.microemu.device.j2se.J2SEDevice device = new org.microemu.device.j2se.J2SEDevice();
        device.init(context);
        org.microemu.device.DeviceFactory.setDevice(device);
    }

    private static int pixel(Bitmap b, int x, int y) {
        // Row-major indexing: the pixel at (x, y) is at x + y * width.
        return b.getRGB()[x + y * b.getWidth()];
    }

    @Test
    public void theSelectedRowStandsOut() {
        ListComponent list = new ListComponent(new ListModel(new Object[] {"a", "b"}));
        list.setRenderer(new DefaultCellRenderer(false));
        list.setSelectedIndex(0);
        list.setWidth(40);
        list.setHeight(80);
        Bitmap b = Bitmap.create(40, 80);
        list.paintComponent(b.getCanvas());
        // The vertical middle of row 0, below the top padding. At x 36 this point is compared with
        // the same point one row lower, in the unselected row.
        int y = list.getStyle().getPadding(0) + list.getRowHeight() / 2;
        assertTrue(pixel(b, 36, y) != pixel(b, 36, y + list.getRowHeight()));
    }

    @Test
    public void fillsBlendByAlphaAndKeepToTheClipAfterTranslate() {
        Bitmap b = Bitmap.create(10, 10);
        Canvas c = b.getCanvas();
        c.translate(2, 2);
        // The clip is given in translated coordinates, so it covers device pixels 2 to 5 while
        // getClipX reports 0, not 2.
        c.setClip(0, 0, 4, 4);
        assertEquals(0, c.getClipX());
        c.setAlpha(128);
        c.setColor(0xff0000);
        // The rectangle spans device pixels 0 to 7, but only the 4x4 clip is painted. Half-alpha
        // red over white keeps red at 0xff and leaves blue near 127, while (1,1) and (6,6) outside
        // the clip stay white.
        c.fillRect(-2, -2, 10, 10);
        assertEquals(0xffffffff, pixel(b, 1, 1));
        int p = pixel(b, 2, 2);
        assertEquals(0xff, (p >> 16) & 0xff);
        assertTrue(Math.abs((p & 0xff) - 127) <= 2);
        assertEquals(0xffffffff, pixel(b, 6, 6));
    }

    @Test
    public void scalingPicksTheNearestSourcePixelForBitmapAndRgbImage() {
        int[] src = {0xff000001, 0xff000002, 0xff000003, 0xff000004};
        // A 2x2 source doubled to 4x4: each source pixel, told apart by its low byte, fills a 2x2
        // block, so row 0 reads 1 1 2 2 and row 2 reads 3 3 4 4.
        int[] expected = {1, 1, 2, 2, 1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 4, 4};
        Bitmap[] images = {Bitmap.fromPixels(src, 2, 2), new RGBImage(src, 2, 2)};
        for (int k = 0; k < images.length; k++) {
            int[] rgb = images[k].scaled(4, 4).getRGB();
            for (int i = 0; i < expected.length; i++) {
                assertEquals(k + ":" + i, expected[i], rgb[i] & 0xff);
            }
        }
    }

    @Test
    public void bitmapFontDrawsEachGlyphClippedToItsAdvanceInTheCanvasColor() {
        // Sheet "AB": A in columns 0-1, B in columns 2-3, red marks ink.
        int[] sheet = new int[8];
        for (int i = 0; i < sheet.length; i++) {
            sheet[i] = 0xffff0000;
        }
        // Glyph A starts at column 0 and B at column 2, both 2 wide, in a 4x2 sheet that is red
        // everywhere.
        BitmapFont font = new BitmapFont(Bitmap.fromPixels(sheet, 4, 2), new int[] {0, 2}, new int[] {2, 2}, "AB");
        Bitmap b = Bitmap.create(6, 2);
        Canvas c = b.getCanvas();
        c.setColor(0x0000ff);
        c.setFont(font);
        // B drawn at x 1 covers columns 1 and 2 in the canvas colour blue, not the sheet's red,
        // and columns 0 and 3 stay white. The width of "AB?" is 4, because the ? that is not in
        // the font adds nothing to A and B's 2 + 2.
        c.drawString("B", 1, 0);
        assertEquals(0xffffffff, pixel(b, 0, 0));
        assertEquals(0xff0000ff, pixel(b, 1, 0));
        assertEquals(0xff0000ff, pixel(b, 2, 1));
        assertEquals(0xffffffff, pixel(b, 3, 0));
        assertEquals(4, font.stringWidth("AB?"));
        assertEquals(0, c.getClipX());
        assertEquals(6, c.getClipWidth());
    }

    @Test
    public void anImageTransitionResolvedAfterItsComponentsWereClearedKeepsItsMask() {
        PageTransition cleared = PageTransition.createImageTransition(Bitmap.create(4, 4));
        cleared.clearComponents();
        Binding next = cleared.resolve(false);
        StatusEvent from = new StatusEvent();
        StatusEvent to = new StatusEvent();
        from.setWidth(8);
        from.setHeight(8);
        to.setWidth(8);
        to.setHeight(8);
        next.setComponents(from, to);
        next.onAttached();
        next.draw(Bitmap.create(8, 8).getCanvas());
    }

    @Test
    public void centeringLayoutCentresAlongTheAxisItIsAskedToAndFillsTheOther() {
        // The child keeps its preferred width of 20 and is placed (100 - 20) / 2 = 40 past its
        // left padding, while its height fills 50 minus its top and bottom padding.
        Panel parent = new Panel(new CenteringLayout(true, false));
        StatusEvent child = new StatusEvent();
        child.setPreferredSize(new Rect(20, 10));
        parent.addComponent("Z", child);
        parent.setWidth(100);
        parent.setHeight(50);
        parent.layoutContainer();
        EventData s = child.getStyle();
        assertEquals(20, child.getWidth());
        assertEquals(s.getPadding(1) + 40, child.getX());
        assertEquals(50 - s.getPadding(0) - s.getPadding(2), child.getHeight());
    }

    @Test
    public void buttonSetStretchesTheCentreAndKeepsTheCorners() {
        int[] img = new int[9];
        for (int i = 0; i < 9; i++) {
            // Pixels 1 to 9 in row-major order, so the low byte of any output pixel names the
            // source cell it came from.
            img[i] = 0xff000000 | (i + 1);
        }
        // Stretched to 7x5, the corners (0,0), (6,0), (6,4) and (0,4) keep cells 1, 3, 9 and 7.
        // The top-edge middle at (3,0) shows 2, and the centre at (3,2) shows 5.
        Bitmap out = ButtonSet.stretch(Bitmap.fromPixels(img, 3, 3), 7, 5);
        int[] rgb = out.getRGB();
        assertEquals(1, rgb[0] & 0xff);
        assertEquals(3, rgb[6] & 0xff);
        assertEquals(2, rgb[3] & 0xff);
        assertEquals(5, rgb[3 + 2 * 7] & 0xff);
        assertEquals(9, rgb[6 + 4 * 7] & 0xff);
        assertEquals(7, rgb[4 * 7] & 0xff);
    }

    @Test
    public void tilePainterRowsLineUpAcrossTilesAndClosingStrips() {
        Bitmap b = Bitmap.create(45, 4);
        new TilePainter(5).layout(b.getCanvas(), new Box(0, 0, 45, 4));
        int[] rgb = b.getRGB();
        // Each row must be one colour across all 45 pixels, even rows one value and odd rows the
        // other, so no tile boundary or closing strip breaks a row.
        for (int y = 0; y < 4; y++) {
            int row = rgb[y * 45] & 0xffffff;
            assertEquals(y % 2 == 0 ? 14540253 : 13421772, row);
            for (int x = 0; x < 45; x++) {
                assertEquals(x + "," + y, row, rgb[x + y * 45] & 0xffffff);
            }
        }
    }

    @Test
    public void labelSizesToItsTextAndDrawsNoInkPastItsPadding() {
        LabelComponent label = new LabelComponent("Wide enough text");
        EventData s = label.getStyle();
        // Horizontal padding adds up to 6 and vertical padding to 2, as the preferred-size checks
        // show. Transparency 0 leaves the bitmap's white wherever no text lands.
        s.setPadding(1, 1, 3, 3);
        s.setTransparency(0);
        Rect size = ThemeManager.getInstance().getLookAndFeel().getLabelPreferredSize(label);
        assertEquals(Font.getDefaultFont().stringWidth("Wide enough text") + 6, size.getWidth());
        assertEquals(Font.getDefaultFont().getHeight() + 2, size.getHeight());
        label.setWidth(20);
        label.setHeight(size.getHeight());
        // At 20 wide with a right padding of 3, ink may appear only in columns 3 to 16. The
        // 30-wide bitmap checks that nothing spills into column 17 or beyond.
        assertTrue(label.isTextTooLong());
        Bitmap b = Bitmap.create(30, size.getHeight());
        ThemeManager.getInstance().getLookAndFeel().drawLabel(b.getCanvas(), label);
        boolean ink = false;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < 30; x++) {
                boolean white = pixel(b, x, y) == 0xffffffff;
                if (x < 3 || x >= 17) {
                    assertTrue(x + "," + y, white);
                }
                ink |= !white;
            }
        }
        assertTrue(ink);
    }

    @Test
    public void imagesLoadFromResourcesAndDecodeOnUse() throws Exception {
        Bitmap on = Bitmap.load("/img/checkon.png");
        assertEquals(12, on.getWidth());
        // A missing resource gives null rather than an exception.
        assertNull(Bitmap.load("/img/none.png"));
        java.io.InputStream in = DrawTest.class.getResourceAsStream("/img/checkon.png");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int c = in.read(); c != -1; c = in.read()) {
            out.write(c);
        }
        // The wrapped PNG bytes report their height before any drawing; drawn, they must give the
        // same pixel as the image loaded directly.
        LazyAsn1Object lazy = LazyAsn1Object.wrap(out.toByteArray());
        assertEquals(12, lazy.getHeight());
        Bitmap b = Bitmap.create(12, 12);
        b.getCanvas().drawImage(lazy, 0, 0);
        assertEquals(pixel(on, 5, 5), pixel(b, 5, 5));
        assertEquals(0xff555555, pixel(b, 5, 5));
    }
}
