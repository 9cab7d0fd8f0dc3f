/**
 * Used to work with images stored directly in RGB format, instead of storing as encoded data.
 */
public class RGBImage extends Bitmap
{
    private int width;
    private int height;
    /**
     * Row-major pixel values with alpha in the top byte, width values per row, so pixel (x, y) is
     * at x + y * width.
     */
    private int[] pixels;
    private boolean flipped;

    /**
     * Constructs an RGBImage from int pixels.
     */
    public RGBImage(int[] pixels, int width, int height)
    {
        super(null);
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public Bitmap subImage(int x, int y, int w, int h, boolean scaled)
    {
        // Child index i maps to column x + i % w and row y + i / w: with w = 3, i = 4 reads (x +
        // 1, y + 1). The region must lie inside the image; a column past the right edge reads from
        // the next row, and a row past the bottom throws ArrayIndexOutOfBoundsException.
        int[] child = new int[w * h];

        for (int i = 0; i < child.length; i++)
        {
            int tx = x + i % w;
            int ty = y + i / w;

            child[i] = pixels[tx + ty * width];
        }

        return new RGBImage(child, w, h);
    }

    public Bitmap scaled(int wx, int hx)
    {
        final int spw = getWidth();
        final int sph = getHeight();

        // At the same size this object itself is returned, not a copy.
        if (spw == wx && sph == hx)
        {
            return this;
        }
        else
        {
            final int[] temp = new int[spw];
            final int[] det = new int[wx * hx];
            // scaleArray takes the target height before the width; temp is sized to one source
            // row.
            scaleArray(spw, sph, hx, wx, temp, det);

            return new RGBImage(det, wx, hx);
        }
    }

    /**
     * Rescales in place, replacing pixels, width and height, whereas scaled leaves this image
     * unchanged.
     */
    public void setSize(final int spx, final int spy)
    {
        final int spw = getWidth();
        final int sph = getHeight();

        if (spw == spx && sph == spy)
           return;

        final int[] temp = new int[spw];
        final int[] det = new int[spx * spy];
        scaleArray(spw, sph, spy, spx, temp, det);
        width = spx;
        height = spy;
        pixels = det;
    }

    public Bitmap rotated(int rad)
    {
       throw new RuntimeException("The rotate method is not supported by RGB images at the moment");
    }

    public Bitmap withAlpha(byte alpha)
    {
        int[] tempData = new int[pixels.length];
        System.arraycopy(pixels, 0, tempData, 0, pixels.length);

        // Masking keeps only the top byte, which drops the sign extension of a negative byte:
        // alpha 0x80 gives 0x80000000.
        int aval = (alpha << 24) & 0xff000000;

        for (int i = 0; i < pixels.length; i++)
        {
            // Fully transparent pixels keep alpha 0; pixel 0xFF112233 with alpha 0x80 becomes
            // 0x80112233.
            if( (tempData[i] & 0xff000000) != 0)
            {
                tempData[i] = aval | (tempData[i] & 0x00ffffff);
            }
        }

        return new RGBImage(tempData, width, height);
    }

    public Canvas getCanvas()
    {
        throw new RuntimeException("RGBImage objects can't be modified via graphics");
    }

    public int[] getPixels()
    {
        return pixels;
    }

    /**
     * Copies a pw by ph block with its top-left corner at (px, py) into chunkx starting at start,
     * packed pw values per row, while pos advances a full source width per row; a 2 by 2 block at
     * (1, 1) of a 4-wide image reads indices 5, 6, 9 and 10.
     */
    void collect(int[] chunkx, int start, int px, int py, int pw, int ph)
    {
        int pos = py * width + px;

        for (int i = 0; i < ph; i++)
        {
            int dx = i * pw;

            for (int b = 0; b < pw; b++)
            {
                chunkx[start + dx + b] = pixels[pos + b];
            }

            pos += width;
        }
    }

    protected void visit(final Canvas g, Object graphics, int x, int y)
    {
        // Draws the whole pixel array at (x, y) and passes the inverse of flipped to drawPixels.
        g.drawPixels(pixels, 0, x, y,
                     width, height, !flipped);
    }

    public void setFlipped(boolean flipped)
    {
        this.flipped = flipped;
    }

    public boolean isFlipped()
    {
        return flipped;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

}
