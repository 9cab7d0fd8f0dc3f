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

    @Override
    public byte[] getEncoded() {
        return this.encoded;
    }

    public static LazyAsn1Object wrap(byte[] bArr) {
        if (bArr == null) {
            throw new NullPointerException();
        }
        return new LazyAsn1Object(bArr);
    }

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
    public Bitmap getNestedElement(int i, int i2, int i3, int i4, boolean z) {
        return decode().getNestedElement(i, i2, i3, i4, z);
    }

    @Override
    public Bitmap getChildAt(int i) {
        return decode().getChildAt(i);
    }

    @Override
    public Bitmap getChildByTag(byte b) {
        return decode().getChildByTag(b);
    }

    @Override
    public Canvas getParent() {
        return null;
    }

    @Override
    public int getLength() {
        if (this.cachedLength > -1) {
            return this.cachedLength;
        }
        this.cachedLength = decode().getLength();
        return this.cachedLength;
    }

    @Override
    public int getHeaderLength() {
        if (this.cachedHeaderLength > -1) {
            return this.cachedHeaderLength;
        }
        this.cachedHeaderLength = decode().getHeaderLength();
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
    public Bitmap getElementAt(int index) {
        return decode().getElementAt(index);
    }

    @Override
    public Bitmap getElementAfter(int i) {
        return decode().getElementAfter(i);
    }

    @Override
    public Bitmap getSubElement(int i, int i2) {
        return decode().getSubElement(i, i2);
    }

    @Override
    public void setElement(int index, int element) {
        decode().setElement(index, element);
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public boolean getBoolean() {
        if (this.booleanCached) {
            return this.booleanValue;
        }
        this.booleanValue = decode().getBoolean();
        return this.booleanValue;
    }
}
