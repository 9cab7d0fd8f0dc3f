/**
 * SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, publicKey BIT STRING }
 */
public class SubjectPublicKeyInfo extends Asn1Encodable {
    private AlgorithmId algId;
    private DerBitString keyData;

    /**
     * Returns null or an existing instance unchanged, parses a sequence, and unwraps a tagged
     * object recursively to its inner object; anything else throws.
     */
    public static SubjectPublicKeyInfo getInstance(Object obj) {
        if (obj == null || obj instanceof SubjectPublicKeyInfo) {
            return (SubjectPublicKeyInfo) obj;
        }
        if (obj instanceof Asn1Sequence) {
            return new SubjectPublicKeyInfo((Asn1Sequence) obj);
        }
        if (obj instanceof Asn1TaggedObject) {
            return getInstance(((Asn1TaggedObject) obj).getObject());
        }
        throw new IllegalArgumentException("unknown object in factory");
    }

    public SubjectPublicKeyInfo(AlgorithmId algId, byte[] publicKey) {
        this.algId = algId;
        this.keyData = new DerBitString(publicKey);
    }

    public SubjectPublicKeyInfo(Asn1Sequence seq) {
        // Exactly two elements are accepted, the algorithm first and the key bits second; the same
        // order is written back by buildAsn1Object.
        if (seq.size() != 2) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }
        this.algId = AlgorithmId.getInstance(seq.getObjectAt(0));
        this.keyData = DerBitString.getInstance(seq.getObjectAt(1));
    }

    public AlgorithmId getAlgorithmId() {
        return algId;
    }

    public DerBitString getPublicKeyData() {
        return keyData;
    }

    /**
     * The key bits decoded as an ASN.1 object (for RSA, the sequence of modulus and exponent).
     */
    public Asn1Object2 getPublicKey() throws java.io.IOException {
        return Asn1Object2.fromByteArray(keyData.getBytes());
    }

    /**
     * Encodes in the order the sequence constructor reads, so an instance parsed from a sequence
     * encodes back to the same two fields.
     */
    public Asn1Object buildAsn1Object() {
        DefaultStore v = new DefaultStore();
        v.add(algId);
        v.add(keyData);
        return new DerSequence(v);
    }
}
