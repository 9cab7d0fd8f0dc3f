/**
 * A private key file in a form other than PEM (PuTTY's), which PluginFactory imports: parsed, unlocked with
 * the passphrase when encrypted, then copied into an SshKey.
 */
public class KeyFile {

    /**
     * The raw file; parse decodes it as Latin-1 text.
     */
    private final byte[] data;

    /**
     * The value of the version header line, checked by parse to be one of two key types.
     */
    private String algorithm;

    private String encryption;

    /**
     * Stays empty when no Comment line exists, and enters the MAC in either case.
     */
    private String comment = "";

    private byte[] publicBlob;

    /**
     * Still encrypted when encryption is not "none"; unlock decrypts a copy and leaves this array
     * as read.
     */
    private byte[] privateBlob;

    /**
     * The expected MAC, read from hex; unlock compares its own result with it.
     */
    private byte[] mac;

    /** The private blob once decrypted and its MAC checked. */
    private byte[] unlocked;

    public KeyFile(byte[] data) {
        this.data = data;
    }

    /**
     * Whether the bytes are a key file of this form (a PuTTY key file) rather than a PEM key.
     */
    public static boolean isKeyFile(byte[] data) {
        // At most 20 bytes are decoded, the length of the header prefix; shorter data gives a
        // shorter string that cannot match.
        String start = ByteUtil.decodeLatin1(data, 0, Math.min(data.length, 20));
        return start.startsWith("PuTTY-User-Key-File-");
    }

    /**
     * Reads the header lines and the base64 public and private blobs (version 2 of the format).
     */
    public void parse() {
        String text = ByteUtil.decodeLatin1(data, 0, data.length);
        // Turning CR into LF lets CRLF files split too; the empty lines this makes have no ": "
        // and are skipped.
        String[] lines = ByteUtil.split(text.replace('\r', '\n'), '\n');
        int i = 0;
        while (i < lines.length) {
            String line = lines[i++].trim();
            // Only lines with a colon and a space count as headers, so stray base64 lines are
            // skipped unless a Lines header consumed them.
            int colon = line.indexOf(": ");
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon);
            String value = line.substring(colon + 2);
            if (name.startsWith("PuTTY-User-Key-File-")) {
                if (!name.equals("PuTTY-User-Key-File-2")) {
                    throw new IllegalArgumentException("unsupported key file version: " + name);
                }
                algorithm = value;
            } else if (name.equals("Encryption")) {
                encryption = value;
            } else if (name.equals("Comment")) {
                comment = value;
            } else if (name.equals("Public-Lines") || name.equals("Private-Lines")) {
                // The count comes from the header and must parse as an integer; the loop stops
                // early at the end of the file, so a short file decodes fewer lines.
                int count = Integer.parseInt(value);
                StringBuffer sb = new StringBuffer();
                for (int j = 0; j < count && i < lines.length; j++) {
                    sb.append(lines[i++].trim());
                }
                if (name.equals("Public-Lines")) {
                    publicBlob = ByteUtil.decodeBase64(sb.toString());
                } else {
                    privateBlob = ByteUtil.decodeBase64(sb.toString());
                }
            } else if (name.equals("Private-MAC")) {
                mac = SshKey.fromHex(value);
            }
        }
        // Checked after the loop, so header order does not matter, except that each Lines header
        // must directly precede its data.
        if (algorithm == null || encryption == null || publicBlob == null || privateBlob == null
                || mac == null) {
            throw new IllegalArgumentException("incomplete key file");
        }
        if (!algorithm.equals("ssh-rsa") && !algorithm.equals("ssh-dss")) {
            throw new IllegalArgumentException("unsupported key type: " + algorithm);
        }
        if (!encryption.equals("none") && !encryption.equals("aes256-cbc")) {
            throw new IllegalArgumentException("unsupported encryption: " + encryption);
        }
    }

    /**
     * Needs parse first, since encryption is null before it.
     */
    public boolean isEncrypted() {
        return !encryption.equals("none");
    }

    /**
     * False when the passphrase is wrong.
     */
    public boolean unlock(String passphrase) {
        // A null passphrase counts as empty.
        byte[] pass = ByteUtil.toBytes(passphrase == null ? "" : passphrase);
        byte[] plain = privateBlob;
        if (isEncrypted()) {
            // CBC works on whole 16-byte blocks, so any other length is reported as a failed
            // unlock.
            if (privateBlob.length % 16 != 0) {
                return false;
            }
            // key: SHA-1 of a 32-bit counter and the passphrase, two rounds cut to 32 bytes; IV zero
            byte[] key = new byte[40];
            // Round 0 fills bytes 0 to 19 and round 1 bytes 20 to 39; only the first 32 become the
            // key.
            for (int n = 0; n < 2; n++) {
                ByteBuffer sha = new ByteBuffer(ByteBuffer.SHA1);
                byte[] counter = new byte[4];
                ByteUtil.putInt(n, counter, 0);
                sha.update(counter, 0, 4);
                sha.update(pass, 0, pass.length);
                sha.doFinal(key, n * 20);
            }
            CbcCipher cipher = new CbcCipher(2);
            cipher.configure(1, ByteUtil.subArray(key, 0, 32), new byte[16]);
            plain = new byte[privateBlob.length];
            cipher.processBlocks(privateBlob, 0, privateBlob.length, plain, 0);
        }
        // HMAC-SHA1 keyed with SHA-1 of a fixed text and the passphrase, over the header and blobs
        ByteBuffer sha = new ByteBuffer(ByteBuffer.SHA1);
        byte[] macText = ByteUtil.toAsciiBytes("putty-private-key-file-mac-key");
        sha.update(macText, 0, macText.length);
        // The passphrase enters the MAC key only for encrypted files, so a plain file verifies
        // with any passphrase.
        if (isEncrypted()) {
            sha.update(pass, 0, pass.length);
        }
        byte[] macKey = new byte[20];
        sha.doFinal(macKey, 0);
        HmacMac hmac = new HmacMac(1);
        hmac.write(macKey);
        // The five fields go in this fixed order; any other order yields a different MAC.
        writeString(hmac, ByteUtil.toAsciiBytes(algorithm));
        writeString(hmac, ByteUtil.toAsciiBytes(encryption));
        writeString(hmac, ByteUtil.encodeLatin1(comment));
        writeString(hmac, publicBlob);
        writeString(hmac, plain);
        byte[] check = new byte[20];
        hmac.writeAt(check, 0);
        // A wrong passphrase leaves plain as garbage and the MAC fails, so the result is false,
        // not an exception, and unlocked stays null.
        if (!ByteUtil.areEqual(check, mac)) {
            return false;
        }
        unlocked = plain;
        return true;
    }

    private static void writeString(HmacMac hmac, byte[] value) {
        hmac.writeByte(value.length);
        hmac.writeRange(value, 0, value.length);
    }

    /**
     * "ssh-rsa" or "ssh-dss".
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Unlocks the key with the passphrase ("" for a plain file) and copies its numbers into key.
     */
    public void copyInto(String passphrase, SshKey key) {
        // After a successful unlock the cached blob is reused and the passphrase is ignored.
        if (unlocked == null && !unlock(passphrase)) {
            throw new IllegalArgumentException("key file MAC does not match");
        }
        // One-element arrays act as cursors that readString advances.
        int[] pub = { 0 };
        int[] priv = { 0 };
        // Skips the key type name that starts the public blob; the private blob has no such name.
        readString(publicBlob, pub);
        if (algorithm.equals("ssh-rsa")) {
            // Public numbers come as exponent then modulus; the private blob starts with the
            // private exponent.
            key.publicExponent = readNumber(publicBlob, pub);
            key.modulus = readNumber(publicBlob, pub);
            key.privateExponent = readNumber(unlocked, priv);
        } else {
            // Public numbers come in the order p, q, g, y, and x is read from the private blob.
            key.p = readNumber(publicBlob, pub);
            key.q = readNumber(publicBlob, pub);
            key.g = readNumber(publicBlob, pub);
            key.y = readNumber(publicBlob, pub);
            key.x = readNumber(unlocked, priv);
        }
    }

    private static byte[] readString(byte[] blob, int[] pos) {
        // Each field starts with a 4-byte length; with a 20-byte blob at position 0, a length of
        // 17 exceeds the 16 bytes left and is rejected.
        int length = ByteUtil.readInt(blob, pos[0]);
        if (length < 0 || length > blob.length - pos[0] - 4) {
            throw new IllegalArgumentException("invalid key blob");
        }
        byte[] value = ByteUtil.subArray(blob, pos[0] + 4, length);
        pos[0] += 4 + length;
        return value;
    }

    private static BigNumber readNumber(byte[] blob, int[] pos) {
        return new BigNumber(readString(blob, pos));
    }
}
