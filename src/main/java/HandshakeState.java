/**
 * Diffie-Hellman state of a handshake: computes the client's public value and the shared secret,
 * and the master secret from them.
 */
public class HandshakeState {

    public HandshakeState() {
    }

    /**
     * @return the client's public value for the given session id and randoms.
     */
    public BigNumber computeParams(byte[] sessionId, byte[] clientRandom, byte[] serverRandom) {
        throw new RuntimeException("GAP: HandshakeState.computeParams");
    }

    /**
     * @return the shared secret for the server's public value.
     */
    public BigNumber computeSecret(BigNumber serverValue) throws AppException {
        throw new RuntimeException("GAP: HandshakeState.computeSecret");
    }

    public void computeMasterSecret(BigNumber p, BigNumber g, Sha1Digest digest, HandshakeParams params) {
        throw new RuntimeException("GAP: HandshakeState.computeMasterSecret");
    }
}
