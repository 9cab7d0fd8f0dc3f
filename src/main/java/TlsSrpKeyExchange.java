/*
 * Handles a handshake key exchange: it reads the server's group values, salt and public value,
 * checks the server's signature and certificate when the algorithm uses them, and computes the
 * values sent back. The algorithm code picks the signature transform, and code 10 has none. For
 * signed algorithms, configure must run before readFrom, because it sets the server public key
 * that the signature check uses. readFrom then stores the salt and master secret that writeTo and
 * toBytes use, and keyState carries the computed state between them. Failed checks send an alert
 * and throw through failWithAlert, except in toBytes, which returns null.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class TlsSrpKeyExchange implements KeyExchange
{
    protected TlsProtocolHandler context;
    protected Connection verifier;
    protected short keyExchangeAlgorithm;
    protected Transform keyExchange;

    protected AsymmetricKeyParameter serverPublicKey = null;
    protected byte[] identity = null;
    protected byte[] password = null;
    protected byte[] salt = null;
    protected BigNumber masterSecret = null;
    protected HandshakeState keyState = new HandshakeState();

    TlsSrpKeyExchange(TlsProtocolHandler context, Connection verifier, short keyExchangeAlgorithm)
    {
        // Any code other than 10, 11 or 12 throws before a field is set; 11 and 12 each pick the
        // transform used to verify signatures.
        switch (keyExchangeAlgorithm)
        {
        case 10:
            keyExchange = null;
            break;
        case 11:
            keyExchange = new EngineFactory();
            break;
        case 12:
            keyExchange = new CipherProvider();
            break;
        default:
            throw new IllegalArgumentException("unsupported key exchange algorithm");
        }

        this.context = context;
        this.verifier = verifier;
        this.keyExchangeAlgorithm = keyExchangeAlgorithm;
    }

    public void flush()
        throws IOException
    {
        // An alert is sent only when a signature transform is in use; with code 10 this does
        // nothing.
        if (keyExchange != null)
        {
            context.sendAlert((short) 2, (short) 10);
        }
    }

    public void configure(CertificateChain chain)
        throws IOException
    {
        if (keyExchange == null)
        {
            // failWithAlert throws, so with no transform the chain is never read.
            failWithAlert((short) 10);
        }

        Certificate certificate = chain.certificates[0];
        SubjectPublicKeyInfo keyInfo = certificate.getSubjectPublicKeyInfo();

        try
        {
            this.serverPublicKey = PublicKeyFactory.createKey(keyInfo);
        }
        catch (RuntimeException e)
        {
            // A key that cannot be decoded ends the handshake here, so serverPublicKey is set
            // whenever the checks below run.
            failWithAlert((short) 43);
        }

        if (serverPublicKey.isPrivate())
        {
            failWithAlert((short) 80);
        }

        switch (keyExchangeAlgorithm)
        {
        case 11:
            // Code 11 needs a KeyEntry key and code 12 an RsaKey, and each also needs key usage
            // bit 128 in the certificate.
            if (!(serverPublicKey instanceof KeyEntry))
            {
                failWithAlert((short) 46);
            }

            checkCertificateUsage(certificate, 128);
            break;
        case 12:
            if (!(serverPublicKey instanceof RsaKey))
            {
                failWithAlert((short) 46);
            }

            checkCertificateUsage(certificate, 128);
            break;
        default:
            failWithAlert((short) 43);
            break;
        }

        // The chain and the peer host go to the verifier last, after the key checks pass.
        if (!verifier.verifyServerCertificate(chain.getCertificates(), context.getPeerHost()))
        {
            failWithAlert((short) 90);
        }
    }

    public void close() throws IOException
    {
        context.sendAlert((short) 2, (short) 10);
    }

    public void readFrom(InputStream stream, HandshakeParams handshakeParams)
        throws IOException
    {
        InputStream dataStream = stream;
        Params signer = null;

        if (keyExchange != null)
        {
            signer = createSignatureVerifier(keyExchange, handshakeParams);
            // Reading through the hashing reader feeds p, g, the salt and ys into the signer,
            // after the two randoms.
            dataStream = new HashingReader(stream, signer);
        }

        byte[] p = StreamUtil.readBytes(dataStream);
        byte[] g = StreamUtil.readBytes(dataStream);
        byte[] sid = StreamUtil.readBytesLong(dataStream);
        byte[] ys = StreamUtil.readBytes(dataStream);

        if (signer != null)
        {
            // The signature is read from the raw stream, so it is not hashed into the data it
            // signs.
            byte[] hash = StreamUtil.readBytes(stream);

            if (!signer.verify(hash))
            {
                failWithAlert((short) 42);
            }
        }

        BigNumber first = new BigNumber(1, p);
        BigNumber second = new BigNumber(1, g);

        // The salt is kept for writeTo.
        this.salt = sid;

        try
        {
            masterSecret = ModularMath.modPow(first, new BigNumber(1, ys));
        }
        catch (AppException ex)
        {
            failWithAlert((short) 47);
        }

        keyState.computeMasterSecret(first, second, new Sha1Digest(), context.getSecurityParameters());
    }

    public void writeTo(OutputStream stream)
        throws IOException
    {
        BigNumber publicValue = keyState.computeParams(salt, identity, password);

        byte[] bs = Asn1Codec.encode(publicValue);

        // The length written is the encoding's length plus two, so a 128-byte encoding writes 130.
        StreamUtil.writeShort(bs.length + 2, stream);
        StreamUtil.writeBytes(bs, stream);
    }

    public byte[] toBytes()
        throws IOException
    {
        try
        {
            // On failure an alert is sent and null is returned instead of an exception, so callers
            // must handle null.
            return Asn1Codec.encode(keyState.computeSecret(masterSecret));
        }
        catch (AppException ex)
        {
            context.sendAlert((short) 2, (short) 47);
            return null;
        }
    }

    protected void checkCertificateUsage(Certificate certificate, int requiredUsage)
        throws IOException
    {
        CertExtensions extensions = certificate.getTbsCertificate().getExtensions();

        if (extensions != null)
        {
            ExtensionEntry entry = extensions.getExtension(CertExtensions.KEY_USAGE);
            if (entry != null)
            {
                // Only the first byte of the key usage bits is read; every bit of requiredUsage
                // must be set, and a certificate without the extension or the entry passes.
                int keyUsageBits = KeyUsage.getInstance(entry).getBytes()[0] & 0xff;

                if ((keyUsageBits & requiredUsage) != requiredUsage)
                {
                    failWithAlert((short) 46);
                }
            }
        }
    }

    private void failWithAlert(short description)
        throws IOException
    {
        context.sendAlert((short) 2, description);
        throw new IOException("handshake failed with alert " + description);
    }

    protected Params createSignatureVerifier(Transform transform, HandshakeParams handshakeParams)
    {
        // The client random is fed in before the server random, and readFrom then feeds the
        // parameters through the same signer.
        Params signer = transform.createParams(serverPublicKey);
        signer.update(handshakeParams.clientRandom, 0, handshakeParams.clientRandom.length);
        signer.update(handshakeParams.serverRandom, 0, handshakeParams.serverRandom.length);
        return signer;
    }
}
