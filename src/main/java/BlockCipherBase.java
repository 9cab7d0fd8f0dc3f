import java.io.IOException;

/**
 * Signature transform over a signature engine (DSA style): subclasses supply the engine. A
 * signature is the DER sequence of r and s over the SHA-1 of the data.
 */
abstract class BlockCipherBase implements Transform {

    protected abstract SignatureVerifier createEngine();

    /**
     * Signs a TLS MD5 and SHA-1 hash pair with a private key; DSA signs the SHA-1 half only.
     */
    public byte[] transform(AsymmetricKeyParameter key, byte[] data) throws AppException {
        // Each call builds a new engine, so no state carries from one signature to the next.
        SignatureVerifier engine = createEngine();
        engine.initialize(true, key);
        byte[] sha1 = new byte[20];
        // Only the last 20 bytes are signed, which is the SHA-1 half of an MD5 and SHA-1 pair.
        // Data shorter than 20 bytes throws IndexOutOfBoundsException.
        System.arraycopy(data, data.length - 20, sha1, 0, 20);
        BigNumber[] rs = engine.splitBlocks(sha1);
        DefaultStore v = new DefaultStore();
        v.add(new DerOctetString(rs[0]));
        v.add(new DerOctetString(rs[1]));
        return new DerSequence(v).getEncoded();
    }

    /**
     * A verifier for the key: feed it the data, then check the DER signature.
     */
    public Params createParams(AsymmetricKeyParameter key) {
        // Every init of this verifier shares this one engine and one digest, so one instance
        // serves one sequence of update and check at a time.
        final SignatureVerifier engine = createEngine();
        final Sha1Digest digest = new Sha1Digest();
        Params params = new Params() {
            private boolean forSigning;

            public void init(boolean forSigning, AsymmetricKeyParameter key) {
                this.forSigning = forSigning;
                digest.reset();
                engine.initialize(forSigning, key);
            }

            public void update(byte[] input, int offset, int length) {
                digest.update(input, offset, length);
            }

            public byte[] doFinal() {
                // Only after init(true, ...) can doFinal sign. A verifier left as returned by
                // createParams throws here.
                if (!forSigning) {
                    throw new IllegalStateException("not initialised for signing");
                }
                BigNumber[] rs = engine.splitBlocks(hash());
                DefaultStore v = new DefaultStore();
                v.add(new DerOctetString(rs[0]));
                v.add(new DerOctetString(rs[1]));
                return new DerSequence(v).getEncoded();
            }

            public boolean verify(byte[] signature) {
                byte[] hash = hash();
                try {
                    // A signature that does not parse as a sequence of two integers counts as a
                    // failed check, not an error.
                    IntegerPair rs = new IntegerPair(Asn1Sequence.getInstance(Asn1Object2.fromByteArray(signature)));
                    return engine.verify(hash, rs.getFirst(), rs.getSecond());
                } catch (IOException e) {
                    return false;
                } catch (RuntimeException e) {
                    return false;
                }
            }

            private byte[] hash() {
                byte[] out = new byte[20];
                digest.doFinal(out, 0);
                return out;
            }
        };
        // The verifier starts out verifying with the given key.
        params.init(false, key);
        return params;
    }
}
