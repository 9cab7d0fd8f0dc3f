import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * DER TaggedObject - in ASN.1 notation this is any object preceded by
 * a [n] where n is some number - these are assumed to follow the construction
 * rules (as with sequences).
 */
public class DerTaggedObject extends Asn1TaggedObject {
    /** 
     * @param tagNo the tag number for this object.
     * @param obj the tagged object.
     */
    public DerTaggedObject(
        int       tagNo, 
        Encodable   obj)
    {
        super(tagNo, obj);
    }
    
    /**
     * @param explicit true if an explicitly tagged object.
     * @param tagNo the tag number for this object.
     * @param obj the tagged object.
     */
    public DerTaggedObject(
        boolean     explicit, 
        int         tagNo, 
        Encodable     obj)
    {   
        super(explicit, tagNo, obj);
    }
    
    /**
     * create an empty sequence
     */
    public DerTaggedObject(
        int tagNo)
    {
        super(false, tagNo, new DerSequence());
    }
    
    void encode(DerOutputStream out) throws IOException
    {
        // An empty object is written as a constructed tag with zero length.
        if (!empty)
        {
            //
            // need to get the tag right for a plain empty one, or an imply
            //
            ByteArrayOutputStream  bOut = new ByteArrayOutputStream();
            DerOutputStream        dOut = new DerOutputStream(bOut);

            // Encodes the inner object first so its tag byte can be read and replaced.
            dOut.writeObject(obj);
            dOut.close();

            byte[] bytes = bOut.toByteArray();

            if (explicit)
            {
                // Explicit tagging wraps the full inner encoding in a constructed context tag.
                out.writeEncoded(0xa0 | tagNo, bytes);
            }
            else
            {
                // Implicit tagging overwrites the inner tag byte and keeps the constructed bit
                // 0x20; only tag numbers below 31 fit one byte.
                if ((bytes[0] & 0x20) != 0)
                {
                    bytes[0] = (byte)(0xa0 | tagNo);
                }
                else
                {
                    bytes[0] = (byte)(0x80 | tagNo);
                }

                out.write(bytes);
            }
        }
        else
        {
            out.writeEncoded(0xa0 | tagNo, new byte[0]);
        }
    }
}
