/*
 * Checks the project's hash, HMAC, block cipher, RSA, Diffie-Hellman, settings encryption, CRC and
 * deflate code against fixed test vectors and against the JDK's own implementations. Most tests
 * build inputs with the helpers below and run the project class. They then give the same input to
 * a java.security, javax.crypto or java.util.zip counterpart and compare the bytes. The one-time
 * setup must run before any CbcCipher is built, because the cipher reaches its engine through
 * SettingsStore.app. Random-looking inputs come from a generator seeded with the requested length,
 * so equal lengths always give equal bytes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** Digests, MACs, ciphers, public keys and compression the protocols and the settings store use. */
public class CryptoTest {

    /**
     * Runs once before any test, and keeps an application object that is already set rather than
     * replacing it.
     */
    @org.junit.BeforeClass
    public static void application() {
        // CbcCipher asks the application for a platform cipher engine
        if (SettingsStore.app == null) {
            SettingsStore.app = new MainApp(null);
        }
    }

    /**
     * Two hex digits make one byte; the length is halved with integer division, so an odd trailing
     * digit is ignored, e.g. "abc" gives the single byte 0xab.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * Seeding Random with n makes the output depend only on n, so data(5) returns the same five
     * bytes every time; the HMAC restart test and the cipher tests rely on this to rebuild
     * identical inputs.
     */
    private static byte[] data(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    /**
     * Feeds the whole input and finishes into a 20-byte buffer, which is big enough for SHA-1. It
     * then trims to the count doFinal returns, so an MD5 result comes back as 16 bytes.
     */
    private static byte[] digest(GeneralDigest d, byte[] in) {
        d.update(in, 0, in.length);
        byte[] out = new byte[20];
        int n = d instanceof Md5Digest ? ((Md5Digest) d).doFinal(out, 0) : ((Sha1Digest) d).doFinal(out, 0);
        return Arrays.copyOf(out, n);
    }

    @Test
    public void digestsGiveTheStandardValues() {
        byte[] abc = "abc".getBytes();
        assertArrayEquals(hex("900150983cd24fb0d6963f7d28e17f72"), digest(new Md5Digest(), abc));
        assertArrayEquals(hex("a9993e364706816aba3e25717850c26c9cd0d89d"), digest(new Sha1Digest(), abc));
        // two blocks: the length goes into a second final block
        byte[] long56 = "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq".getBytes();
        assertArrayEquals(hex("84983e441c3bd26ebaae4aa1f95129e5e54670f1"), digest(new Sha1Digest(), long56));
    }

    /**
     * The type picks the variant, as the next test shows: 0 and 1 give full MD5 and SHA-1 tags,
     * and 2 and 3 give the same tags cut to 12 bytes. The key goes in through write and the
     * message through writeRange, and writeAt emits size() tag bytes.
     */
    private static byte[] mac(int type, byte[] key, byte[] msg) {
        HmacMac m = new HmacMac(type);
        m.write(key);
        m.writeRange(msg, 0, msg.length);
        byte[] out = new byte[m.size()];
        m.writeAt(out, 0);
        return out;
    }

    @Test
    public void hmacsAndTheirTruncatedFormsFollowRfc2202() {
        byte[] msg = "Hi There".getBytes();
        byte[] md5 = hex("9294727a3638bb1c13f48ef8158bfc9d");
        byte[] sha1 = hex("b617318655057264e28bc0b6fb378c8ef146be00");
        byte[] k16 = new byte[16];
        byte[] k20 = new byte[20];
        Arrays.fill(k16, (byte) 0x0b);
        Arrays.fill(k20, (byte) 0x0b);
        assertArrayEquals(md5, mac(0, k16, msg));
        assertArrayEquals(sha1, mac(1, k20, msg));
        // A truncated variant must equal the first 12 bytes of the full tag for the same key and
        // message.
        assertArrayEquals(Arrays.copyOf(md5, 12), mac(2, k16, msg));
        assertArrayEquals(Arrays.copyOf(sha1, 12), mac(3, k20, msg));
    }

    @Test
    public void hmacRestartsForTheNextPacket() {
        byte[] key = data(20);
        HmacMac m = new HmacMac(1);
        m.write(key);
        byte[] first = new byte[20];
        // Both packets use data(5), the same five bytes. The tags can only match if writeAt puts
        // the MAC back in its freshly keyed state instead of carrying the first message into the
        // second.
        m.writeRange(data(5), 0, 5);
        m.writeAt(first, 0);
        byte[] second = new byte[20];
        m.writeRange(data(5), 0, 5);
        m.writeAt(second, 0);
        assertArrayEquals(first, second);
    }

    /**
     * Direction 0 encrypts and 1 decrypts. The input goes through in one call with no padding, so
     * it must be whole blocks, and the output has the same length.
     */
    private static byte[] run(CbcCipher c, int direction, byte[] key, byte[] iv, byte[] in) {
        c.configure(direction, key, iv);
        byte[] out = new byte[in.length];
        c.processBlocks(in, 0, in.length, out, 0);
        return out;
    }

    /**
     * Reference result from the JDK provider for the same transform, key and IV, produced by a
     * single doFinal.
     */
    private static byte[] jdk(String transform, String alg, int mode, byte[] key, byte[] iv, byte[] in)
            throws Exception {
        Cipher c = Cipher.getInstance(transform);
        c.init(mode, new SecretKeySpec(key, alg), new IvParameterSpec(iv));
        return c.doFinal(in);
    }

    @Test
    public void aesMatchesFips197() {
        byte[] key = hex("000102030405060708090a0b0c0d0e0f");
        byte[] plain = hex("00112233445566778899aabbccddeeff");
        byte[] cipher = hex("69c4e0d86a7b0430d8cdb78070b4c55a");
        // With a zero IV and a single block, CBC reduces to one plain block encryption. That is
        // why the single-block AES vector applies to mode 0 (16-byte key) and mode 2 (32-byte
        // key).
        assertArrayEquals(cipher, run(new CbcCipher(0), 0, key, new byte[16], plain));
        assertArrayEquals(plain, run(new CbcCipher(0), 1, key, new byte[16], cipher));
        byte[] key256 = hex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
        assertArrayEquals(hex("8ea2b7ca516745bfeafc49904b496089"),
                run(new CbcCipher(2), 0, key256, new byte[16], plain));
    }

    @Test
    public void everySshCipherModeMatchesTheJdk() throws Exception {
        String[] names = {"AES", "AES", "AES", "DESede"};
        int[] keys = {16, 24, 32, 24};
        // Modes 0 to 3 are CBC and 4 to 7 are CTR. mode % 4 picks AES with a 16, 24 or 32-byte
        // key, or DESede with 24 bytes. For example, mode 5 is AES with a 24-byte key in CTR,
        // using 16-byte blocks.
        for (int mode = 0; mode < 8; mode++) {
            int kind = mode % 4;
            int block = kind == 3 ? 8 : 16;
            byte[] key = data(keys[kind]);
            byte[] iv = data(block);
            // Five blocks (80 bytes for AES, 40 for DESede), so chaining or the counter is
            // exercised well past the first block.
            byte[] plain = data(block * 5);
            String transform = names[kind] + (mode < 4 ? "/CBC/NoPadding" : "/CTR/NoPadding");
            byte[] expected = jdk(transform, names[kind], Cipher.ENCRYPT_MODE, key, iv, plain);
            assertArrayEquals("mode " + mode, expected, run(new CbcCipher(mode), 0, key, iv, plain));
            assertArrayEquals("mode " + mode, plain, run(new CbcCipher(mode), 1, key, iv, expected));
        }
    }

    @Test
    public void cbcKeepsItsChainAcrossCalls() throws Exception {
        byte[] key = data(16);
        byte[] iv = data(16);
        byte[] plain = data(64);
        CbcCipher c = new CbcCipher(0);
        c.configure(0, key, iv);
        byte[] out = new byte[64];
        // Two 32-byte calls must match one JDK pass over all 64 bytes, which only works if the
        // last ciphertext block of the first call chains into the second.
        c.processBlocks(plain, 0, 32, out, 0);
        c.processBlocks(plain, 32, 32, out, 32);
        assertArrayEquals(jdk("AES/CBC/NoPadding", "AES", Cipher.ENCRYPT_MODE, key, iv, plain), out);
    }

    @Test
    public void rsaPkcs1AgreesWithTheJdk() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair pair = g.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) pair.getPrivate();
        RsaKey publicKey = new RsaKey(false, big(pub.getModulus()), big(pub.getPublicExponent()));
        RsaKey privateKey = new RsaPrivateCrtKey(big(priv.getModulus()), big(priv.getPublicExponent()),
                big(priv.getPrivateExponent()), big(priv.getPrimeP()), big(priv.getPrimeQ()),
                big(priv.getPrimeExponentP()), big(priv.getPrimeExponentQ()), big(priv.getCrtCoefficient()));
        byte[] secret = data(48);

        // encrypted here with the public key (as ClientHandshake sends the premaster), read by the JDK
        EncodedBlockCipher enc = new EncodedBlockCipher(new RsaBlockCipher());
        // Encrypting with the public key takes a random source for the padding bytes, which is why
        // the key is paired with a generator here and not on the decrypting sides.
        enc.init(true, new ContextPair(publicKey, new SecureRandomGenerator()));
        byte[] sealed = enc.processBlock(secret, 0, secret.length);
        Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        jdk.init(Cipher.DECRYPT_MODE, priv);
        assertArrayEquals(secret, jdk.doFinal(sealed));

        // signed by the JDK's private key (type 1), opened here with the public key
        Cipher sign = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        sign.init(Cipher.ENCRYPT_MODE, priv);
        byte[] signed = sign.doFinal(secret);
        EncodedBlockCipher dec = new EncodedBlockCipher(new RsaBlockCipher());
        dec.init(false, publicKey);
        assertArrayEquals(secret, dec.processBlock(signed, 0, signed.length));

        // and the private key here opens what the JDK sealed with the public key
        jdk.init(Cipher.ENCRYPT_MODE, pub);
        byte[] fromJdk = jdk.doFinal(secret);
        EncodedBlockCipher open = new EncodedBlockCipher(new RsaBlockCipher());
        open.init(false, privateKey);
        assertArrayEquals(secret, open.processBlock(fromJdk, 0, fromJdk.length));

        // a block that is not PKCS#1 is refused
        byte[] garbage = data(128);
        garbage[0] = 0;
        try {
            open.processBlock(garbage, 0, garbage.length);
            fail("bad padding accepted");
        } catch (CipherTextException expected) {
            // refused
        }
    }

    /**
     * toByteArray is two's-complement and may start with a zero sign byte; the explicit sign of 1
     * reads the bytes as a positive magnitude either way.
     */
    private static BigNumber big(BigInteger i) {
        return new BigNumber(1, i.toByteArray());
    }

    @Test
    public void diffieHellmanGivesBothSidesOneSecret() {
        // the 1024-bit group 2 prime of RFC 2409, generator 2
        BigNumber p = new BigNumber(1, hex("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74"
                + "020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F1437"
                + "4FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
                + "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF"));
        // Both sides share one group and one random source. Each generate call yields a pair whose
        // secret stays local and whose public key goes to the other side.
        CipherParams group = new CipherParams(p, BigNumber.valueOf(2));
        SecureRandomGenerator random = new SecureRandomGenerator();
        Agreement a = new Agreement();
        a.setKeyParams(new CipherRequest(random, group));
        AgreementResult ours = a.generate();
        Agreement b = new Agreement();
        b.setKeyParams(new CipherRequest(random, group));
        AgreementResult theirs = b.generate();

        CipherEngine mine = new CipherEngine();
        mine.init(ours.getSecret());
        CipherEngine peer = new CipherEngine();
        peer.init(theirs.getSecret());
        BigNumber k1 = mine.process((KeyParametersHolder) theirs.getKey());
        BigNumber k2 = peer.process((KeyParametersHolder) ours.getKey());
        // Each side combines its own secret with the other's public value; the two results must be
        // equal and must not be the degenerate value 1.
        assertEquals(0, k1.compareTo(k2));
        assertFalse(k1.compareTo(BigNumber.ONE) == 0);
    }

    @Test
    public void settingsCrypterRefusesAWrongKey() {
        byte[] plain = "bookmark host=127.0.0.1".getBytes();
        KeyedCrypter right = new KeyedCrypter(data(32));
        // The text is 23 bytes, and 24 padded bytes are encrypted; unpad must strip the result
        // back to the original 23.
        byte[] sealed = right.encrypt(right.pad(plain, 0, plain.length), 0, 24);
        assertArrayEquals(plain, right.unpad(right.decrypt(sealed)));
        // A key of a different length and different bytes. Every one of the four attempts has to
        // throw, because an attempt that returns wrong bytes passes the inner assertion but leaves
        // refused short of 4.
        KeyedCrypter wrong = new KeyedCrypter(data(31));
        int refused = 0;
        for (int i = 0; i < 4; i++) {
            try {
                byte[] got = wrong.unpad(wrong.decrypt(sealed));
                assertFalse(Arrays.equals(plain, got));
            } catch (IllegalArgumentException e) {
                refused++;
            }
        }
        assertEquals(4, refused);
    }

    @Test
    public void crc32MatchesTheJdk() {
        byte[] in = data(1000);
        Crc32 ours = new Crc32();
        // The first 600 bytes go through the range update and the rest one byte at a time, so both
        // paths must carry the same running value.
        ours.update(in, 0, 600);
        for (int i = 600; i < in.length; i++) {
            ours.update(in[i]);
        }
        CRC32 jdk = new CRC32();
        jdk.update(in);
        // The project value is masked to its unsigned 32 bits so it can be compared with the long
        // from java.util.zip.CRC32.
        assertEquals(jdk.getValue(), ours.getValue() & 0xffffffffL);
    }

    @Test
    public void gzipAndZlibStreamsRoundTripWithTheJdk() throws Exception {
        byte[] text = new byte[100000];
        for (int i = 0; i < text.length; i++) {
            // Cycles through the 12 characters of "lorem ipsum " and raises every byte by i /
            // 5000. The text therefore shifts every 5000 bytes: repetitive enough to compress, yet
            // not one repeated pattern.
            text[i] = (byte) ("lorem ipsum ".charAt(i % 12) + (i / 5000));
        }
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        GZIPOutputStream gout = new GZIPOutputStream(gz);
        gout.write(text);
        gout.close();
        assertArrayEquals(text, readAll(new GzipInputStream(new ByteArrayInputStream(gz.toByteArray()))));
        // a reader that marks, reads and resets would get the rest inflated from the wrong state
        assertFalse(new GzipInputStream(new ByteArrayInputStream(gz.toByteArray())).markSupported());

        Deflater d = new Deflater();
        d.setInput(text);
        d.finish();
        byte[] buf = new byte[text.length];
        // n is the length of the zlib-wrapped output of a default Deflater, which InflatingStream
        // must turn back into the full text.
        int n = d.deflate(buf);
        assertArrayEquals(text, readAll(new InflatingStream(new ByteArrayInputStream(buf, 0, n), false)));

        // deflate through ZStream (the SSH zlib side), inflate with the JDK
        ZStream z = new ZStream();
        z.initDeflate(6);
        z.input = text;
        z.inputPos = 0;
        z.inputAvail = text.length;
        z.output = new byte[text.length];
        z.outputPos = 0;
        z.outputAvail = z.output.length;
        // The whole input and an output array of the input's size go into one deflate call.
        // Afterwards outputPos is the compressed length handed to the JDK Inflater, which must
        // produce exactly text.length bytes.
        z.deflate(4);
        Inflater inf = new Inflater();
        inf.setInput(z.output, 0, z.outputPos);
        byte[] back = new byte[text.length];
        assertEquals(text.length, inf.inflate(back));
        assertArrayEquals(text, back);
    }

    @Test(expected = java.io.IOException.class)
    public void gzipRefusesACorruptTrailer() throws Exception {
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        GZIPOutputStream gout = new GZIPOutputStream(gz);
        gout.write(data(500));
        gout.close();
        byte[] bytes = gz.toByteArray();
        // A gzip stream ends with a four-byte CRC-32 followed by a four-byte length, so index
        // length - 6 lands inside the CRC. One flipped bit there must make reading fail with
        // IOException.
        bytes[bytes.length - 6] ^= 1;
        readAll(new GzipInputStream(new ByteArrayInputStream(bytes)));
    }

    /**
     * Calls read with a 777-byte buffer until it returns -1, and returns every byte collected.
     */
    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[777];
        int n;
        while ((n = in.read(b)) >= 0) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    /** RFC 1952 header with an extra field and a header CRC; skip before the first read counts in the CRC. */
    @Test
    public void gzipHeaderWithExtraFieldAndCrcAndASkip() throws Exception {
        byte[] text = data(3000);
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        // Magic bytes, method 8 (deflate), and flags 4|2 for an extra field plus a header CRC.
        // Then come four zero time bytes, extra flags 0, OS 255, and the little-endian extra
        // length 0x012C = 300, which the next 300 zero bytes fill.
        gz.write(new byte[] { 31, (byte) 139, 8, 4 | 2, 0, 0, 0, 0, 0, (byte) 255, 0x2C, 0x01 });
        gz.write(new byte[300]);
        CRC32 crc = new CRC32();
        crc.update(gz.toByteArray());
        // The header CRC is the low 16 bits of a CRC-32 over every header byte so far, written low
        // byte first; write(int) keeps only the low 8 bits of each value.
        gz.write((int) crc.getValue());
        gz.write((int) crc.getValue() >> 8);
        // Raw deflate with no zlib wrapper, since the gzip framing supplies its own header and
        // trailer.
        Deflater d = new Deflater(6, true);
        d.setInput(text);
        d.finish();
        byte[] buf = new byte[text.length + 100];
        gz.write(buf, 0, d.deflate(buf));
        crc.reset();
        crc.update(text);
        // Trailer: the CRC-32 of the uncompressed text, then its length 3000, each written as four
        // little-endian bytes.
        for (int i = 0; i < 32; i += 8) {
            gz.write((int) (crc.getValue() >> i));
        }
        for (int i = 0; i < 32; i += 8) {
            gz.write(text.length >> i);
        }
        byte[] bytes = gz.toByteArray();
        assertArrayEquals(text, readAll(new GzipInputStream(new ByteArrayInputStream(bytes))));
        GzipInputStream in = new GzipInputStream(new ByteArrayInputStream(bytes));
        // Skipped bytes must still be inflated and counted, so the rest reads back from offset
        // 1000 and the trailer check at the end passes.
        assertEquals(1000, in.skip(1000));
        assertArrayEquals(Arrays.copyOfRange(text, 1000, text.length), readAll(in));
    }
}
