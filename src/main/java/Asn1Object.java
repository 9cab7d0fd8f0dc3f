/*
 * Base for ASN.1 objects: buildAsn1Object returns the object itself, and each subclass must supply
 * hashCode, equals and encodeTo.
 */
import java.io.IOException;

public abstract class Asn1Object extends Asn1Encodable implements Asn1Marker {
	public Asn1Object buildAsn1Object() {
		return this;
	}

	public abstract int hashCode();

	public abstract boolean equals(Object obj);

	abstract void encodeTo(DerOutputStream der) throws IOException;
}
