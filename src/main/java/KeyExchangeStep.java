import java.io.IOException;
import java.io.InputStream;

/**
 * Handles the server key exchange step of a TLS handshake. It reads three byte fields through a
 * reader that hashes them after both hello randoms, checks a trailing field against that hash and
 * builds a validated public key from the three numbers.
 */
class KeyExchangeStep extends TlsKeyExchange {

	KeyExchangeStep(TlsProtocolHandler handler, Connection context,
			short keyExchange) {

		super(handler, context, keyExchange);
	}

	public void skipServerKeyExchange() throws IOException {
		// Skipping this message is not accepted here; the context is failed with an error.
		this.context.failWithError((short) 2, (short) 10);
	}

	public void processServerKeyExchange(InputStream in,
			HandshakeParams p) throws IOException {

		// The params are seeded with the randoms first, so the checked data is client random,
		// server random, then the three fields in order.
		Params cipher = computeMac(keyExchangeImpl, p);
		HashingReader hashReader = new HashingReader(in, cipher);

		byte[] domain = StreamUtil.readBytes(hashReader);
		byte[] pubkey = StreamUtil.readBytes(hashReader);
		byte[] pointCurveData = StreamUtil.readBytes(hashReader);
		// Read from the raw stream rather than the hashing reader, so the check field is not part
		// of the data it is verified against.
		byte[] check = StreamUtil.readBytes(in);
		if (!cipher.verify(check)) {
			context.failWithError((short) 2, (short) 42);
		}
		// Signum 1 makes each byte array a non-negative number.
		BigNumber reg = new BigNumber(1, domain);
		BigNumber gbits = new BigNumber(1, pubkey);
		BigNumber curve = new BigNumber(1, pointCurveData);

		KeyParametersHolder ecParameters = new KeyParametersHolder(
				curve, new CipherParams(reg, gbits));
		serverEcPublicKey = validateEcPublicKey(ecParameters);
	}

	protected Params computeMac(Transform keyExchangeImpl,
			HandshakeParams p) {
		// Client random goes before server random, and changing that order would make verification
		// fail.
		Params cipher = keyExchangeImpl.createParams(serverPublicKey);
		cipher.update(p.clientRandom, 0, p.clientRandom.length);
		cipher.update(p.serverRandom, 0, p.serverRandom.length);
		return cipher;
	}
}
