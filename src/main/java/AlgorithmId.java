/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }
 */
public class AlgorithmId extends Asn1Encodable {
    private ObjectIdentifier objectId;
    private Encodable parameters;
    private boolean parametersDefined = false;

    public static AlgorithmId getInstance(Object obj) {
        // null is passed through as null, and an existing instance is returned unchanged.
        if (obj == null || obj instanceof AlgorithmId) {
            return (AlgorithmId) obj;
        }
        if (obj instanceof ObjectIdentifier) {
            // A bare identifier has no parameters, so its encoding holds the identifier alone.
            return new AlgorithmId((ObjectIdentifier) obj);
        }
        if (obj instanceof Asn1Sequence) {
            return new AlgorithmId((Asn1Sequence) obj);
        }
        throw new IllegalArgumentException("unknown object in factory");
    }

    public AlgorithmId(ObjectIdentifier objectId) {
        this.objectId = objectId;
    }

    public AlgorithmId(ObjectIdentifier objectId, Encodable parameters) {
        // Marks the parameters as present even when null; they are then encoded as NULL.
        this.parametersDefined = true;
        this.objectId = objectId;
        this.parameters = parameters;
    }

    public AlgorithmId(Asn1Sequence seq) {
        // Only one or two elements are accepted: the identifier and optional parameters.
        if (seq.size() < 1 || seq.size() > 2) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }
        objectId = ObjectIdentifier.getInstance(seq.getObjectAt(0));
        if (seq.size() == 2) {
            parametersDefined = true;
            parameters = seq.getObjectAt(1);
        }
    }

    public ObjectIdentifier getObjectId() {
        return objectId;
    }

    public Encodable getParameters() {
        return parameters;
    }

    public Asn1Object buildAsn1Object() {
        DefaultStore v = new DefaultStore();
        v.add(objectId);
        if (parametersDefined) {
            // Parameters set but null are written as NullValue.EMPTY, so "identifier, NULL" stays
            // different from "identifier" alone.
            v.add(parameters == null ? (Encodable) NullValue.EMPTY : parameters);
        }
        return new DerSequence(v);
    }
}
