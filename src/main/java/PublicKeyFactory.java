import java.io.IOException;

/**
 * Makes a public key object from a certificate's SubjectPublicKeyInfo.
 */
public class PublicKeyFactory {
    /** rsaEncryption, 1.2.840.113549.1.1.1 (PKCS #1) */
    private static final ObjectIdentifier RSA_ENCRYPTION = new ObjectIdentifier("1.2.840.113549.1.1.1");

    public static AsymmetricKeyParameter createKey(SubjectPublicKeyInfo keyInfo) {
        ObjectIdentifier algorithm = keyInfo.getAlgorithmId().getObjectId();
        if (algorithm.equals(RSA_ENCRYPTION)) {
            try {
                // RSAPublicKey ::= SEQUENCE { modulus INTEGER, publicExponent INTEGER }
                IntegerPair key = new IntegerPair(Asn1Sequence.getInstance(keyInfo.getPublicKey()));
                return new RsaKey(false, key.getFirst(), key.getSecond());
            } catch (IOException e) {
                throw new IllegalArgumentException("error recovering public key: " + e.getMessage());
            }
        }
        throw new RuntimeException("GAP: PublicKeyFactory.createKey (DSA/DH keys)");
    }
}
