/**
 * Marker interface with no members, for the certificate structures.
 */
public interface CertificateConstants {
}
