/*
 * Writes the octets as a DER element with tag 4, the OCTET STRING tag.
 */
import java.io.IOException;

public class OctetStringValue2 extends OctetStringValue {

	public OctetStringValue2(byte[] octets) {
		super(octets);
	}
	
	void encode(DerOutputStream out) throws IOException {
		out.writeEncoded(4, octets);
	}
	

}
