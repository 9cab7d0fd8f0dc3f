/**
 * Security parameters collected during the handshake.
 */
public class HandshakeParams {
    /** the 32 random bytes the client sent in its hello */
    byte[] clientRandom;
    /** the 32 random bytes the server sent in its hello */
    byte[] serverRandom;
    /** the 48 byte master secret */
    byte[] masterSecret;

    /**
     * Returns the array itself, not a copy, so changes by a caller show here too.
     */
    public byte[] getClientRandom() {
        return clientRandom;
    }

    public byte[] getServerRandom() {
        return serverRandom;
    }

    /**
     * The array itself is returned. Nothing here clears it after use.
     */
    public byte[] getMasterSecret() {
        return masterSecret;
    }
}
