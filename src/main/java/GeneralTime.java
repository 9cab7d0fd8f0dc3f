/*
 * Holds an ASN.1 GeneralizedTime as its text and encodes it under tag 24 with one content octet
 * per character; equality and the hash follow the text alone.
 */
import java.io.IOException;

/**
 * ASN.1 GeneralizedTime, kept as the text it was read from.
 */
public class GeneralTime extends Asn1Object2 {

    String time;

    public GeneralTime(String time) {
        this.time = time;
    }

    GeneralTime(byte[] bytes) {
        char[] dateC = new char[bytes.length];
        for (int i = 0; i != dateC.length; i++) {
            // Masking with 0xff keeps bytes above 127 from sign-extending, so each char is in
            // 0..255.
            dateC[i] = (char) (bytes[i] & 0xff);
        }
        this.time = new String(dateC);
    }

    /**
     * @return the time as it was encoded.
     */
    public String getTimeString() {
        return time;
    }

    byte[] getOctets() {
        char[] cs = time.toCharArray();
        byte[] bs = new byte[cs.length];
        for (int i = 0; i != cs.length; i++) {
            // The cast keeps only the low 8 bits of each char.
            bs[i] = (byte) cs[i];
        }
        return bs;
    }

    void encode(DerOutputStream out) throws IOException {
        out.writeEncoded(24, getOctets());
    }

    boolean asn1Equals(Asn1Object o) {
        // Only an exact GeneralTime matches; two different texts compare unequal even when they
        // name the same instant.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        return time.equals(((GeneralTime) o).time);
    }

    public int hashCode() {
        return time.hashCode();
    }

    public String toString() {
        return time;
    }
}
