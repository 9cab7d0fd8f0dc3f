/*
 * Wraps raw content octets as an ASN.1 value. It writes them under tag 10, compares two values
 * byte by byte in asn1Equals, and takes its hash from a BigNumber built from the same octets.
 */
import java.io.IOException;

/**
 * ASN.1 value holding its content octets
 */

public class ByteArrayValue extends Asn1Object2 {
    
    byte[] octets = null;

    public ByteArrayValue(byte[] octets) {
        this.octets = octets;
    }

    public BigNumber toPrimitive() {
        return new BigNumber( this.octets );
    }
    
    /**
     * encode
     *
     * @param os DerOutputStream
     */
    void encode(DerOutputStream os) throws IOException {
        // ASN.1 ENUMERATED tag
        os.writeEncoded( 10, this.octets);
    }
    
    /**
     * asn1Equals
     *
     * @param other Asn1Object
     * @return boolean
     */
    boolean asn1Equals(Asn1Object other) {
        if(!(other instanceof ByteArrayValue)) {
            return false;
        }
        ByteArrayValue o = (ByteArrayValue)other;
        // Comparing lengths first lets the loop index both arrays without going out of bounds.
        if(this.octets.length != o.octets.length) {
            return false;
        }
        for(int i=0; i!=this.octets.length; i++) {
            if(this.octets[i] != o.octets[i]) return false;
        }
        return true;
    }
    
    public int hashCode() {
        return this.toPrimitive().hashCode();
    }
    
}
