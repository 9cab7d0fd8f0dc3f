/*
 * Runs the client half of an RSA key exchange for a TLS protocol handler. processServerCertificate
 * reads the first certificate's public key, checks that it is a public RSA key whose key usage,
 * exponent and chain are accepted, and keeps it in serverRSAKey. generateClientKeyExchange needs
 * that key to encrypt a fresh 48-byte premaster secret and write it to the stream, and
 * takePremasterSecret then hands the secret over once. Skipping server credentials and receiving a
 * certificate request are answered only with an alert through the context.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Client side of an RSA key exchange.
 *
 */
class ClientHandshake implements KeyExchange
{

    protected TlsProtocolHandler    context;
    protected Connection            verifier;
    
    protected AsymmetricKeyParameter  serverPublicKey = null;
	protected RsaKey       serverRSAKey = null;
    protected byte[]                premasterSecret;
    
    ClientHandshake(
        TlsProtocolHandler     context, 
        Connection     verifier)
    {
        this.context = context;
        this.verifier = verifier;
    }
    
    public void skipServerCredentials() throws IOException
    {
        context.failWithError((short) 2, (short) 10);
    }

    public void processServerCertificate(
        CertificateChain     serverCertificate)
        throws IOException
    {
        
		// The first entry is taken as the server's own certificate; an empty array makes this
		// indexing throw.
		Certificate     x509Cert = serverCertificate.certificates[0];
		SubjectPublicKeyInfo               keyInfo = x509Cert.getSubjectPublicKeyInfo();
        
        try
        {
            serverPublicKey = PublicKeyFactory.createKey(keyInfo);
        }
        catch (RuntimeException e)
        {
            context.failWithError((short) 2, (short) 43);
        }
        
        // A key reported as private gets its own alert, raised before the RSA type check.
        if (serverPublicKey.isPrivate())
        {
            context.failWithError((short) 2, (short) 80);
        }
        
		if (serverPublicKey instanceof RsaKey) {
		} else {
            context.failWithError((short) 2, (short) 46);
		}
		
		// Requires the bit with value 32 in the first key usage byte; a certificate without the
		// extension is not checked.
		checkKeyUsage(x509Cert, 32);
        this.serverRSAKey = requireEncryptionKey((RsaKey)serverPublicKey);
		
        
        // The whole chain and the peer host from the context go to the verifier; a false result
        // raises an alert.
        if (!this.verifier.verifyServerCertificate(serverCertificate.getCertificates(), context.getPeerHost()))
        {
            context.failWithError((short) 2, (short) 90);
        }
    }

    public void processServerHelloDone()
        throws IOException
    {
    }
    
    public void processCertificateRequest(InputStream is, CertificateRequest certificateRequest)
        throws IOException
    {
        context.failWithError((short) 2, (short) 10);
    }

    public void generateClientKeyExchange(OutputStream os)
        throws IOException
    {
		// The 48 bytes are filled with random data and then written over from offset 0 by
		// StreamUtil.writeVersion, so only the bytes after what it writes stay random.
		this.premasterSecret = new byte[48];
		context.getRandom().read(this.premasterSecret);
		StreamUtil.writeVersion(this.premasterSecret, 0);
		
        EncodedBlockCipher c = new EncodedBlockCipher(new RsaBlockCipher());
        
        // true selects encryption; serverRSAKey must already be set by processServerCertificate,
        // and the context's random source is passed with it.
        c.init(true, new ContextPair(this.serverRSAKey, context.getRandom()));
        
        try
        {
			byte[] encrypted = c.processBlock(this.premasterSecret, 0, this.premasterSecret.length);
			// The two added bytes cover the length prefix that writeBytes itself writes before
			// the ciphertext.
			StreamUtil.writeShort(encrypted.length + 2, os);
			StreamUtil.writeBytes(encrypted, os);
        }
        catch (CipherTextException e)
        {
			context.failWithError((short) 2, (short) 80);
        }
    }
    
    public byte[] takePremasterSecret()
        throws IOException
    {
        // The field is cleared so the secret is handed out once; a second call, or a call before
        // generateClientKeyExchange, returns null.
        byte[] tmp = this.premasterSecret;
        this.premasterSecret = null;
        return tmp;
    }
    
    /**
     * Sends an alert if the certificate has a key usage extension
     * that lacks any of the given bits.
     *
     * @param certificate the certificate to check
     * @param usageBits the required key usage bits
     * @throws IOException
     */
    protected void checkKeyUsage(
        Certificate certificate, 
        int usageBits)
        throws IOException
    {
        CertExtensions extsCert = certificate.getTbsCertificate().getExtensions();
        if (null != extsCert)
        {
            ExtensionEntry keyUsage = extsCert.getExtension(CertExtensions.KEY_USAGE);
            if (null != keyUsage)
            {
                // We have a key usage extension
                KeyUsage keyUsageDer = KeyUsage.getInstance(keyUsage);
                byte[] usageBytes = keyUsageDer.getBytes();
                // Only the first byte of the key usage bits is read. With usageBits 32 (0x20), a
                // byte of 0xA0 gives 0xA0 & 0x20 = 0x20 and passes, while 0x80 gives 0 and raises
                // the alert.
                int usageData = 0xFF & (int)usageBytes[0];
                if ((usageData & usageBits) != usageBits)
                {
                    context.failWithError((short) 2, (short) 46);
                }
            }
        }
    }
    
    /**
     * Checks the exponent of the RSA key.
     * @param pub the server's RSA key
     * @throws IOException
     */
    protected RsaKey requireEncryptionKey(
        RsaKey pub)
        throws IOException
    {
        // The exponent must pass isProbablePrime with certainty 2, or an alert is raised; the key
        // is returned unchanged.
        if (!pub.getExponent().isProbablePrime(2))
        {
            context.failWithError((short) 2, (short) 47);
        }
        return pub;
    }
}
