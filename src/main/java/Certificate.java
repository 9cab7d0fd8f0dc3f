/*
 * Wraps a parsed certificate sequence of exactly three parts and exposes its fields: the
 * to-be-signed part, the signature algorithm and the signature bits. Most getters delegate to the
 * TbsCertificate parsed in the constructor. The parsed sequence itself is kept and returned by
 * buildAsn1Object, so encoding reproduces the input structure rather than rebuilding it from the
 * fields.
 */
import java.io.IOException;

/**
 * An X.509 certificate:
 * Certificate ::= SEQUENCE { tbsCertificate, signatureAlgorithm, signatureValue BIT STRING }
 */
public class Certificate extends Asn1Encodable {
    private Asn1Sequence seq;
    private TbsCertificate tbsCert;
    private AlgorithmId sigAlgId;
    private DerBitString sig;

    public static Certificate getInstance(Object obj) {
        if (obj instanceof Certificate) {
            return (Certificate) obj;
        }
        if (obj instanceof Asn1Sequence) {
            return new Certificate((Asn1Sequence) obj);
        }
        // A tagged wrapper is unwrapped and its inner object tried again; null matches none of the
        // checks and ends in the exception, unlike CertExtensions.getInstance.
        if (obj instanceof Asn1TaggedObject) {
            return getInstance(((Asn1TaggedObject) obj).getObject());
        }
        throw new IllegalArgumentException("unknown object in factory");
    }

    public Certificate(Asn1Sequence seq) {
        this.seq = seq;
        // Any sequence without exactly three parts is refused before any part is parsed.
        if (seq.size() != 3) {
            throw new IllegalArgumentException("sequence wrong size for a certificate");
        }
        tbsCert = TbsCertificate.getInstance(seq.getObjectAt(0));
        sigAlgId = AlgorithmId.getInstance(seq.getObjectAt(1));
        sig = DerBitString.getInstance(seq.getObjectAt(2));
    }

    public TbsCertificate getTbsCertificate() {
        return tbsCert;
    }

    public int getVersion() {
        return tbsCert.getVersionNumber();
    }

    public DistinguishedName getIssuer() {
        return tbsCert.getIssuer();
    }

    public Time getStartDate() {
        return tbsCert.getNotBefore();
    }

    public Time getEndDate() {
        return tbsCert.getNotAfter();
    }

    public DistinguishedName getSubject() {
        return tbsCert.getSubject();
    }

    public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
        return tbsCert.getSubjectPublicKeyInfo();
    }

    public AlgorithmId getSignatureAlgorithm() {
        return sigAlgId;
    }

    public DerBitString getSignature() {
        return sig;
    }

    /**
     * @param encoding "DER", or anything else for BER
     */
    public byte[] getEncoded(String encoding) throws IOException {
        return encode(encoding);
    }

    /**
     * Hands back the stored sequence, not a new one built from tbsCert, sigAlgId and sig.
     */
    public Asn1Object buildAsn1Object() {
        return seq;
    }
}
