/**
 * Parameters of a TLS session that a peer may resume.
 */
public class SessionParameters {
}
