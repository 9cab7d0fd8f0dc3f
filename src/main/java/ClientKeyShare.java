/**
 * The client's part of a Diffie-Hellman key exchange, as a TlsPeer creates it.
 */
public class ClientKeyShare {
}
