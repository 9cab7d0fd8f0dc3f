/*
 * Holds an extension's critical flag and octet-string value, compares entries by both fields, and
 * parses the value's octets as an ASN.1 object on request.
 */
import java.io.IOException;

public class ExtensionEntry {
	boolean critical;
	OctetStringValue extnValue;

	public ExtensionEntry(DerBoolean critical, OctetStringValue extnValue) {
		this.critical = critical.isTrue();
		this.extnValue = extnValue;
	}

	public ExtensionEntry(boolean critical, OctetStringValue extnValue) {
		this.critical = critical;
		this.extnValue = extnValue;
	}

	public boolean isCritical() {
		return critical;
	}

	public OctetStringValue getValue() {
		return extnValue;
	}

	/**
	 * A non-critical entry hashes to the bitwise complement of its value's hash, so two entries
	 * with the same value but different flags usually hash apart, which fits equals.
	 */
	public int hashCode() {
		if (this.isCritical())
			return this.getValue().hashCode();

		return ~this.getValue().hashCode();
	}

	public boolean equals(Object o) {
		if (!(o instanceof ExtensionEntry))
			return false;

		ExtensionEntry other = (ExtensionEntry) o;

		return other.getValue().equals(this.getValue()) && other.isCritical() == this.isCritical();
	}

	/**
	 * A parse failure is rethrown as an IllegalArgumentException that carries the original
	 * message.
	 */
	public static Asn1Object2 toAsn1(ExtensionEntry e) throws IllegalArgumentException {
		try {
			return Asn1Object2.fromByteArray(e.getValue().getOctets());
		} catch (IOException ex) {
			throw new IllegalArgumentException("can't convert extension: " + ex);
		}
	}
}
