/**
 * A server's CertificateRequest handshake message. The client does not send certificates, so it
 * holds nothing.
 */
public class CertificateRequest {
}
