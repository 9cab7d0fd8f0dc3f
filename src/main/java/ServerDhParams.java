/**
 * Diffie-Hellman parameters sent by the server.
 */
public class ServerDhParams {
}
