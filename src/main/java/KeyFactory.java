/**
 * Abstract factory: subclasses build an Asn1Object from an ObjectIdentifier target and a string
 * label.
 */
public abstract class KeyFactory {
	public abstract Asn1Object createKey(ObjectIdentifier target, String label);
}
