/**
 * Something that can be represented as an ASN.1 object.
 */
public interface Encodable
{
    /**
     * @return  the asn1-type this object encodes to.
     */
    Asn1Object toAsn1Object();
}
