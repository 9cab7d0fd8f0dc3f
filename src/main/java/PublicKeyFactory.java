import java.io.IOException;

/**
 * Makes a public key object from a certificate's SubjectPublicKeyInfo.
 */
public class PublicKeyFactory {
    /** rsaEncryption, 1.2.840.113549.1.1.1 (PKCS #1) */
    private static final ObjectIdentifier RSA_ENCRYPTION = new ObjectIdentifier("1.2.840.113549.1.1.1");
    /** id-dsa, 1.2.840.10040.4.1 */
    private static final ObjectIdentifier ID_DSA = new ObjectIdentifier("1.2.840.10040.4.1");
    /** dhpublicnumber, 1.2.840.10046.2.1 (X9.42) */
    private static final ObjectIdentifier DH_PUBLIC_NUMBER = new ObjectIdentifier("1.2.840.10046.2.1");
    /** dhKeyAgreement, 1.2.840.113549.1.3.1 (PKCS #3) */
    private static final ObjectIdentifier DH_KEY_AGREEMENT = new ObjectIdentifier("1.2.840.113549.1.3.1");

    public static AsymmetricKeyParameter createKey(SubjectPublicKeyInfo keyInfo) {
        ObjectIdentifier algorithm = keyInfo.getAlgorithmId().getObjectId();
        try {
            if (algorithm.equals(RSA_ENCRYPTION)) {
                // RSAPublicKey ::= SEQUENCE { modulus INTEGER, publicExponent INTEGER }
                IntegerPair key = new IntegerPair(Asn1Sequence.getInstance(keyInfo.getPublicKey()));
                return new RsaKey(false, key.getFirst(), key.getSecond());
            }
            // The DSA and DH keys are an INTEGER y; their group comes with the algorithm.
            BigNumber y = DerOctetString.getInstance(keyInfo.getPublicKey()).toPrimitive();
            // Read before the algorithm is matched, so every key that is not RSA must carry a
            // parameter sequence.
            Asn1Sequence params = Asn1Sequence.getInstance(keyInfo.getAlgorithmId().getParameters());
            if (algorithm.equals(ID_DSA)) {
                // Dss-Parms ::= SEQUENCE { p INTEGER, q INTEGER, g INTEGER }
                return new KeyEntry(y, new CipherParams(integerAt(params, 0), integerAt(params, 2),
                        integerAt(params, 1), 0));
            }
            if (algorithm.equals(DH_PUBLIC_NUMBER)) {
                // DomainParameters ::= SEQUENCE { p, g, q INTEGER, j INTEGER OPTIONAL, ... }
                return new KeyParametersHolder(y, new CipherParams(integerAt(params, 0),
                        integerAt(params, 1), integerAt(params, 2), 0));
            }
            if (algorithm.equals(DH_KEY_AGREEMENT)) {
                // DHParameter ::= SEQUENCE { prime INTEGER, base INTEGER, privateValueLength INTEGER OPTIONAL }
                int l = params.size() > 2 ? integerAt(params, 2).intValue() : 0;
                return new KeyParametersHolder(y, new CipherParams(integerAt(params, 0),
                        integerAt(params, 1), null, l));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("error recovering public key: " + e.getMessage());
        }
        // Reached for any algorithm other than the four above.
        throw new IllegalArgumentException("algorithm identifier in key not recognised: " + algorithm.getId());
    }

    private static BigNumber integerAt(Asn1Sequence seq, int index) {
        return DerOctetString.getInstance(seq.getObjectAt(index)).toPrimitive();
    }
}
