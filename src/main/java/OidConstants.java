/**
* Standard object identifier constants.
*/
public interface OidConstants {

    /**
     * Attribute types for distinguished-name components, all under the 2.5.4 arc.
     */
    ObjectIdentifier commonName = new ObjectIdentifier("2.5.4.3");
    ObjectIdentifier countryName = new ObjectIdentifier("2.5.4.6");
    ObjectIdentifier localityName = new ObjectIdentifier("2.5.4.7");
    ObjectIdentifier stateOrProvinceName = new ObjectIdentifier("2.5.4.8");
    ObjectIdentifier organizationName = new ObjectIdentifier("2.5.4.10");
    ObjectIdentifier organizationalUnitName = new ObjectIdentifier("2.5.4.11");
    
    /**
     * Digest algorithm identifiers, followed by signature and encryption algorithm identifiers.
     */
    ObjectIdentifier sha1Algorithm = new ObjectIdentifier("1.3.14.3.2.26");
    ObjectIdentifier ripemd160Algorithm = new ObjectIdentifier("1.3.36.3.2.1");
    ObjectIdentifier ripemd160WithRsa = new ObjectIdentifier("1.3.36.3.3.1.2");
    ObjectIdentifier rsaEncryption = new ObjectIdentifier("2.5.8.1.1");

    ObjectIdentifier pkixIdentifier = new ObjectIdentifier("1.3.6.1.5.5.7");
    /**
     * Derived identifiers are built by appending to the parent's string form, so they depend on
     * ObjectIdentifier.toString giving the dotted notation.
     */
    ObjectIdentifier pkixExtension = new ObjectIdentifier(pkixIdentifier + ".1");
    ObjectIdentifier pkixAccessDescriptor = new ObjectIdentifier(pkixIdentifier + ".48");
    ObjectIdentifier caIssuersAccess = new ObjectIdentifier(pkixAccessDescriptor + ".2");
    /**
     * Access methods for authority information access entries: .2 for issuer certificates, .1 for
     * OCSP.
     */
    ObjectIdentifier ocspAccess = new ObjectIdentifier(pkixAccessDescriptor + ".1");
    
    /**
     * Aliases point at the same instances as ocspAccess and caIssuersAccess, so they compare equal
     * even by reference.
     */
    ObjectIdentifier ocsp = ocspAccess;
    ObjectIdentifier caIssuers = caIssuersAccess;

}
