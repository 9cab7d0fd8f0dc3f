/**
 * Performs raw RSA on single blocks. init takes the key from a ContextPair's delegate or from the
 * parameter itself and records the direction. convertInput turns a byte range into a number below
 * the modulus, processBlock exponentiates it, with the CRT values for an RsaPrivateCrtKey and
 * plain modPow otherwise, and convertOutput trims or pads the result. Block sizes follow the
 * modulus length: a 2048-bit modulus gives 256 bytes, so encryption takes 255 bytes in and gives
 * 256 out, decryption the reverse. When encrypting, short output is left-padded with zeros; a
 * leading zero sign byte from toByteArray is dropped.
 */
class RsaCipher {
	
    private RsaKey key;
    private boolean forEncryption;

    public void init(boolean forEncryption, Callback param) {
        if (param instanceof ContextPair) {
            ContextPair p = (ContextPair) param;
            key = (RsaKey) p.getDelegate();
        } else {
            key = (RsaKey) param;
        }
        this.forEncryption = forEncryption;
    }

    public int getInputBlockSize() {
        int bitSize = key.getModulus().bitLength();

        if (this.forEncryption) {
            return ((bitSize + 7) / 8) - 1;
        }
        return (bitSize + 7) / 8;
    }

    public int getOutputBlockSize() {
        int bitSize = key.getModulus().bitLength();

        if (this.forEncryption) {
            return (bitSize + 7) / 8;
        }
        return ((bitSize + 7) / 8) - 1;
    }

    public BigNumber convertInput(byte[] pin, int i, int j) {
        if (j > (this.getInputBlockSize() + 1)) {
            throw new DataLengthException("input too large for RSA cipher.");
        }
        else if (j == (this.getInputBlockSize() + 1) && !this.forEncryption) {
            throw new DataLengthException("input too large for RSA cipher.");
        }

        byte[] block;

        if (i == 0 && j == pin.length) {
            block = pin;
        } else {
            block = new byte[j];

            System.arraycopy(pin, i, block, 0, j);
        }

        BigNumber res = new BigNumber(1, block);

        if (res.compareTo(key.getModulus()) >= 0) {
            throw new DataLengthException("input too large for RSA cipher.");
        }

        return res;
    }

    public byte[] convertOutput(BigNumber result) {
        byte[] output = result.toByteArray();

        if (this.forEncryption) {
            if (output[0] == 0 && output.length > this.getOutputBlockSize()) {
                byte[] tmp = new byte[output.length - 1];

                System.arraycopy(output, 1, tmp, 0, tmp.length);

                return tmp;
            }
            if (output.length < this.getOutputBlockSize()) {
                byte[] tmp = new byte[this.getOutputBlockSize()];

                System.arraycopy(output, 0, tmp, tmp.length - output.length, output.length);

                return tmp;
            }
        } else {
            if (output[0] == 0) {
                byte[] tmp = new byte[output.length - 1];

                System.arraycopy(output, 1, tmp, 0, tmp.length);

                return tmp;
            }
        }

        return output;

    }

    public BigNumber processBlock(BigNumber input) {
        if (this.key instanceof RsaPrivateCrtKey) {
            RsaPrivateCrtKey k = (RsaPrivateCrtKey) this.key;
            BigNumber p = k.getP();
            BigNumber q = k.getQ();
            BigNumber dP = k.getDP();
            BigNumber dQ = k.getDQ();
            BigNumber qInv = k.getQInv();
            BigNumber mP, mQ, h, m;

            // mP = ((input Mod p) ^ dP)) Mod p
            mP = (input.remainder(p)).modPow(dP, p);

            // mQ = ((input Mod q) ^ dQ)) Mod q
            mQ = (input.remainder(q)).modPow(dQ, q);

            // h = qInv * (mP - mQ) Mod p
            h = mP.subtract(mQ);
            h = h.multiply(qInv);
            h = h.mod(p);

            // m = h * q + mQ
            m = h.multiply(q);
            m = m.add(mQ);

            return m;
        } else {
            return input.modPow(this.key.getExponent(), this.key.getModulus());
        }
    }
}
