/*
 * Client side of a TLS key exchange for ids 3, 5, 7 and 8. processServerCertificate takes the leaf
 * key and checks its type and key-usage bit for the id. For ids 7 and 8 it also range-checks the
 * group values, then has the Connection verify the chain against the peer host.
 * generateClientCertificate must follow, because it builds a client key pair from the stored
 * server key's parameters. generateClientKeyExchange must come last, because it uses that pair's
 * secret. Every failure goes through context.sendAlert with level 2.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class TlsKeyExchange implements KeyExchange {
	/**
	 * Bounds for the range checks in validateEcPublicKey.
	 */
	protected static final BigNumber ONE = BigNumber.valueOf(1);
	protected static final BigNumber TWO = BigNumber.valueOf(2);
	protected TlsProtocolHandler context;
	protected Connection verifier;
	protected short keyExchangeId;
	protected Transform keyExchangeImpl;
	protected AsymmetricKeyParameter serverPublicKey = null;
	protected KeyParametersHolder serverEcPublicKey = null;
	protected AgreementResult clientCredentials = null;

	TlsKeyExchange(TlsProtocolHandler context, Connection verifier, short keyExchangeId) {
		// Ids 3 and 5 get a Transform; 7 and 8 leave it null. Any other id is rejected at
		// construction.
		switch (keyExchangeId) {
			case 3:
				keyExchangeImpl = new EngineFactory();
				break;
			case 5:
				keyExchangeImpl = new CipherProvider();
				break;
			case 7:
			case 8:
				keyExchangeImpl = null;
				break;
			default:
				throw new IllegalArgumentException("unsupported key exchange algorithm");
		}
		this.context = context;
		this.verifier = verifier;
		this.keyExchangeId = keyExchangeId;
	}

	/**
	 * Skipping server credentials is always answered with alert 10.
	 */
	public void skipServerCredentials() throws IOException {
		context.sendAlert((short) 2, (short) 10);
	}

	public void processServerCertificate(CertificateChain serverCertificate) throws IOException {
		// Only the first certificate's key is used; an empty chain throws
		// ArrayIndexOutOfBoundsException.
		Certificate x509Cert = serverCertificate.certificates[0];
		SubjectPublicKeyInfo keyInfo = x509Cert.getSubjectPublicKeyInfo();
		try {
			serverPublicKey = PublicKeyFactory.createKey(keyInfo);
		}
		catch (RuntimeException e) {
			context.sendAlert((short) 2, (short) 43);
		}
		// Sanity check the PublicKeyFactory
		if (serverPublicKey.isPrivate()) {
			context.sendAlert((short) 2, (short) 80);
		}
		switch (keyExchangeId) {
			case 3:
				if (!(serverPublicKey instanceof KeyEntry)) {
					context.sendAlert((short) 2, (short) 46);
				}
				// Requires bit 0x80 of the first key-usage byte.
				checkKeyUsage(x509Cert, 128);
				break;
			case 5:
				if (!(serverPublicKey instanceof RsaKey)) {
					context.sendAlert((short) 2, (short) 46);
				}
				checkKeyUsage(x509Cert, 128);
				break;
			case 7:
			case 8:
				if (!(serverPublicKey instanceof KeyParametersHolder)) {
					context.sendAlert((short) 2, (short) 46);
				}
				// Requires bit 0x08. Only ids 7 and 8 set serverEcPublicKey, which both generate
				// methods read.
				checkKeyUsage(x509Cert, 8);
				this.serverEcPublicKey = validateEcPublicKey((KeyParametersHolder)serverPublicKey);
				break;
			default:
				context.sendAlert((short) 2, (short) 43);
		}

		// Chain verification runs after the key checks and uses the peer host from the protocol
		// handler.
		if (!verifier.verifyServerCertificate(serverCertificate.getCertificates(), context.getPeerHost())) {
			context.sendAlert((short) 2, (short) 90);
		}

	}

	/**
	 * Nothing is stored when the server sends no key exchange message.
	 */
	public void skipServerKeyExchange() throws IOException {
	}

	/**
	 * Receiving this message is always answered with alert 10.
	 */
	public void processServerKeyExchange(InputStream is, HandshakeParams keyParams) throws IOException {
		context.sendAlert((short) 2, (short) 10);
	}

	public void generateClientCertificate(OutputStream os) throws IOException {
		Agreement agreement = new Agreement();
		// The client key pair uses the server key's group parameters, so both sides work in the
		// same group.
		CipherRequest keyRequest = new CipherRequest(context.getRandom(), serverEcPublicKey.getParameters());
		agreement.setKeyParams(keyRequest);
		clientCredentials = agreement.generate();

		byte[] der = Asn1Codec.encode(((KeyParametersHolder)clientCredentials.getKey()).getKey());
		// The length prefix counts the DER bytes plus 2: a 130-byte encoding writes 132.
		StreamUtil.writeShort(der.length + 2, os);
		StreamUtil.writeBytes(der, os);
	}

	public byte[] generateClientKeyExchange() throws IOException {
		CipherEngine engine = new CipherEngine();
		// Uses the secret kept by generateClientCertificate.
		engine.init(clientCredentials.getSecret());
		BigNumber request = engine.process(serverEcPublicKey);
		return Asn1Codec.encode(request);
	}

	protected void checkKeyUsage(Certificate x509Cert, int usage) throws IOException {
		TbsCertificate certInfo = x509Cert.getTbsCertificate();
		CertExtensions exts = certInfo.getExtensions();
		// A certificate with no extensions, or no key-usage extension, passes without a check.
		if (exts != null) {
			ExtensionEntry ext = exts.getExtension(CertExtensions.KEY_USAGE);
			if (ext != null) {
				byte[] keyUsage = KeyUsage.getInstance(ext).getBytes();
				// Every requested bit must be set in the first byte. Usage 128 against 0xA0
				// passes; against 0x20 it fails.
				if ((keyUsage[0] & 0xFF & usage) != usage) {
					context.sendAlert((short) 2, (short) 46);
				}
			}
		}
	}

	protected KeyParametersHolder validateEcPublicKey(KeyParametersHolder pubkey) throws IOException {
		BigNumber Y = pubkey.getKey();
		CipherParams params = pubkey.getParameters();
		BigNumber p = params.getP();
		BigNumber g = params.getG();
		// Requires p >= 2, then g in [2, p-2] and Y in [2, p-1]. For example, p = 23 allows g from
		// 2 to 21 and Y from 2 to 22.
		if (!p.greaterOrEqual(2)) {
			context.sendAlert((short) 2, (short) 47);
		}
		if (g.compareTo(TWO) < 0 || g.compareTo(p.subtract(TWO)) > 0) {
			context.sendAlert((short) 2, (short) 47);
		}
		if (Y.compareTo(TWO) < 0 || Y.compareTo(p.subtract(ONE)) > 0) {
			context.sendAlert((short) 2, (short) 47);
		}
		return pubkey;
	}
}
