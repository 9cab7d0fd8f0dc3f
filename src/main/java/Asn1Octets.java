/**
 * Marks an ASN.1 value that holds octets.
 */
public interface Asn1Octets {
}
