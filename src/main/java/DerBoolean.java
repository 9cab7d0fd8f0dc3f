/*
 * Models an ASN.1 BOOLEAN as one content byte, where any nonzero byte reads as true. getInstance
 * returns null and instances unchanged, builds from an octet-string value, and unwraps tagged
 * objects recursively; encode writes the byte under tag 1.
 */
import java.io.IOException;

public class DerBoolean
    extends Asn1Object2
{
    byte value;

    public static final DerBoolean FALSE = new DerBoolean(false);
    public static final DerBoolean TRUE = new DerBoolean(true);


    public static DerBoolean getInstance(
        Object obj)
    {
        if ((obj == null) || (obj instanceof DerBoolean))
        {
            return (DerBoolean) obj;
        }

        if (obj instanceof OctetStringValue)
        {
            return new DerBoolean(((OctetStringValue) obj).getOctets());
        }
        else if (obj instanceof Asn1TaggedObject)
        {
            return getInstance(((Asn1TaggedObject) obj).getObject());
        }

        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public DerBoolean(
        byte[]   value)
    {
        // Only the first byte is kept; an empty array throws ArrayIndexOutOfBoundsException.
        this.value = value[0];
    }

    public DerBoolean(
        boolean  value)
    {
        this.value = (value) ? (byte)0xff : (byte)0;
    }

    public boolean isTrue()
    {
        return (value != 0);
    }

    void encode(
        DerOutputStream out)
        throws IOException
    {
        byte[] tmp = new byte[1];

        tmp[0] = value;

        out.writeEncoded(1, tmp);
    }

    protected boolean asn1Equals(
        Asn1Object o)
    {
        if ((o == null) || !(o instanceof DerBoolean))
        {
            return false;
        }

        // Compares raw bytes, so a value built from byte 0x01 does not equal TRUE (0xff), although
        // both read as true.
        return value == ((DerBoolean)o).value;
    }

    public int hashCode()
    {
        return value;
    }

    public String toString()
    {
        return (value != 0) ? "TRUE" : "FALSE";
    }
}
