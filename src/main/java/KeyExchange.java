/**
 * Marks the key exchange objects that the TLS handshake uses (RSA, DH and signed variants). Each
 * implementation brings its own steps.
 */
public interface KeyExchange {
}
