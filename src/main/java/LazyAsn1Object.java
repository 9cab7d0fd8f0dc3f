/**
 * Wraps encoded image bytes as a Bitmap that decodes them only when pixels, sizes or derived
 * images are needed. Every drawing, scaling or query call goes through decode(). decode returns
 * the bitmap held by a platform reference when that reference still yields one; otherwise it
 * decodes the whole byte array again and stores a new reference. After the first decode, width and
 * height stay cached in ints that start at -1, so later size queries skip decoding. getCanvas and
 * isAnimated answer without decoding.
 */
public class LazyAsn1Object extends Bitmap {
    private int cachedLength;
    private int cachedHeaderLength;
    private boolean booleanCached;
    private boolean booleanValue;
    private byte[] encoded;

    private Object cachedDecoded;

    private LazyAsn1Object(byte[] bArr) {
        super(null);
        this.cachedLength = -1;
        this.cachedHeaderLength = -1;
        this.booleanCached = false;
        this.booleanValue = false;
        this.encoded = bArr;
    }

    public byte[] getEncoded() {
        return this.encoded;
    }

    /**
     * Rejecting null here means decode can always read the length of the array.
     */
    public static LazyAsn1Object wrap(byte[] bArr) {
        if (bArr == null) {
            throw new NullPointerException();
        }
        return new LazyAsn1Object(bArr);
    }

    /**
     * The decoded image is kept only through the platform reference. When extractReference yields
     * null, the bytes are decoded again from scratch, so repeated calls can cost a full decode
     * each time.
     */
    private Bitmap decode() {
        if (this.cachedDecoded != null) {
            Bitmap cached = (Bitmap) Platform.getInstance().extractReference(this.cachedDecoded);
            if (cached != null) {
                return cached;
            }
        }
        byte[] encoded = getEncoded();
        Bitmap image = Bitmap.createImage(encoded, 0, encoded.length);
        this.cachedDecoded = Platform.getInstance().createReference(image);
        return image;
    }

    @Override
    public Bitmap subImage(int i, int i2, int i3, int i4, boolean z) {
        return decode().subImage(i, i2, i3, i4, z);
    }

    @Override
    public Bitmap rotated(int i) {
        return decode().rotated(i);
    }

    @Override
    public Bitmap withAlpha(byte b) {
        return decode().withAlpha(b);
    }

    @Override
    public Canvas getCanvas() {
        // No drawing surface is offered for this image.
        return null;
    }

    @Override
    public int getWidth() {
        // -1 means "not yet known". A decoded width of 0 is still cached, because the test is >
        // -1.
        if (this.cachedLength > -1) {
            return this.cachedLength;
        }
        this.cachedLength = decode().getWidth();
        return this.cachedLength;
    }

    @Override
    public int getHeight() {
        // Same sentinel scheme as the width: -1 until the first decode, then reused.
        if (this.cachedHeaderLength > -1) {
            return this.cachedHeaderLength;
        }
        this.cachedHeaderLength = decode().getHeight();
        return this.cachedHeaderLength;
    }

    @Override
    protected void visit(Canvas canvas, Object obj, int i, int i2) {
        decode().visit(canvas, obj, i, i2);
    }

    @Override
    void collect(int[] iArr, int i, int i2, int i3, int i4, int i5) {
        decode().collect(iArr, i, i2, i3, i4, i5);
    }

    @Override
    public Bitmap scaledWidth(int index) {
        return decode().scaledWidth(index);
    }

    @Override
    public Bitmap scaledHeight(int i) {
        return decode().scaledHeight(i);
    }

    @Override
    public Bitmap scaled(int i, int i2) {
        return decode().scaled(i, i2);
    }

    @Override
    public void setSize(int index, int element) {
        decode().setSize(index, element);
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public boolean isOpaque() {
        if (this.booleanCached) {
            return this.booleanValue;
        }
        this.booleanValue = decode().isOpaque();
        return this.booleanValue;
    }
}
