import java.io.IOException;

/**
 * ASN.1 UTCTime, kept as the text it was read from; it differs from GeneralTime by its tag.
 */
public class UtcTime extends GeneralTime {

    public UtcTime(String time) {
        super(time);
    }

    UtcTime(byte[] bytes) {
        super(bytes);
    }

    void encode(DerOutputStream out) throws IOException {
        // 23 is the ASN.1 UTCTime tag; the stored text bytes are written unchanged.
        out.writeEncoded(23, getOctets());
    }
}
