/**
 * Marks an ASN.1 output stream that writes indefinite-length (BER streaming) encodings.
 */
public interface StreamingOutputStream {
}
