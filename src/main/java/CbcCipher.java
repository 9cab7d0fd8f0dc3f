/*
 * Encrypts and decrypts whole blocks with AES or an 8-byte-block cipher in CBC or CTR form, where
 * the constructor's mode number fixes the key, IV and block sizes and the chaining form. configure
 * trims the key and IV, picks a block engine, wraps it in CbcBlockCipher or CtrBlockCipher and
 * initialises it. The engine is the one from SettingsStore when one is returned, otherwise this
 * object for AES or a TripleDesEngine for modes 3 and 7. processBlocks then feeds data through
 * that wrapper one block at a time. When this object is the engine, init expands the key into
 * round keys and processBlock runs table-driven AES rounds on them, using static lookup tables
 * shared by every instance and loaded once through loadTables.
 */
import java.io.IOException;

/**
 * Implements SymmetricCipher for the caller, and Entry so it can serve as its own AES block engine
 * inside the CBC and CTR wrappers.
 */
public final class CbcCipher implements SymmetricCipher, Entry {

    /**
     * Cipher selector from 0 to 7: 0 to 3 are wrapped in CBC and 4 to 7 in CTR. Within each group,
     * the position picks 16-, 24- or 32-byte AES keys, or for 3 and 7 a 24-byte key with 8-byte
     * blocks.
     */
    private final int mode;
    private final int blockSize;
    private final int keySize;
    private final int ivSize;
    /**
     * Chaining wrapper built by configure; it stays null until then, so configure must run before
     * processBlocks.
     */
    private Entry engine;

    /**
     * Assigned last by loadTables, so a non-null value tells readers without locking that every
     * other table is already in place. Being volatile makes those earlier writes visible to any
     * thread that sees it set.
     */
    private static volatile byte[] sBox = null;

    private static byte[] invSBox = null;

    private static int[] roundConstants = null;

    private static int[] encTable0 = null;
    private static int[] encTable1 = null;
    private static int[] encTable2 = null;
    private static int[] encTable3 = null;
    private static int[] decTable0 = null;
    private static int[] decTable1 = null;
    private static int[] decTable2 = null;
    private static int[] decTable3 = null;

    /**
     * 10, 12 or 14, set by expandKey from the key length.
     */
    private int rounds;

    /**
     * rounds + 1 round keys of four words each; null until init, which processBlock checks.
     */
    private int[][] roundKeys = (int[][]) null;

    /**
     * Selects the table set and key order in processBlock. It must match the form expandKey
     * produced the keys in, so init sets both together.
     */
    private boolean forEncryption;

    /**
     * Only fixes sizes; no key or engine exists until configure. Any mode outside 0 to 7 throws
     * IllegalArgumentException.
     */
    public CbcCipher(int mode) {
        this.mode = mode;
        switch (mode) {
            case 0:
            case 4:
                this.ivSize = 16;
                this.blockSize = 16;
                this.keySize = 16;
                break;
            case 1:
            case 5:
                this.ivSize = 16;
                this.blockSize = 16;
                this.keySize = 24;
                break;
            case 2:
            case 6:
                this.ivSize = 16;
                this.blockSize = 16;
                this.keySize = 32;
                break;
            case 3:
            case 7:
                this.ivSize = 8;
                this.blockSize = 8;
                this.keySize = 24;
                break;
            default:
                throw new IllegalArgumentException("invalid cipher");
        }
    }

    public int getIvSize() {
        return this.ivSize;
    }

    public int getKeySize() {
        return this.keySize;
    }

    /**
     * Block size of the chosen cipher (8 for modes 3 and 7), unlike getBlockSize below, which
     * always returns the AES engine's 16.
     */
    public int getBlockSize2() {
        return this.blockSize;
    }

    /**
     * A direction of 0 encrypts and any other value decrypts. Each call builds a fresh engine
     * wrapper, so it must run before processBlocks and again for a new key.
     */
    public void configure(int direction, byte[] key, byte[] iv) {

        /*
		 * adjust length if needed
		 */
        if ((iv != null) && (iv.length > this.ivSize)) {
            byte[] _iv = new byte[this.ivSize];
            System.arraycopy(iv, 0, _iv, 0, _iv.length);
            iv = _iv;
        }

        // As with the IV, a key longer than the mode needs keeps only its leading bytes, so a
        // 32-byte key in mode 0 keeps the first 16. A shorter key passes on unchanged, and the
        // built-in AES path then rejects any length other than 16, 24 or 32 in expandKey.
        if (key.length > this.keySize) {
            byte[] _key = new byte[this.keySize];
            System.arraycopy(key, 0, _key, 0, _key.length);
            key = _key;
        }

        // An engine from the settings, when one is returned, replaces both the built-in AES code
        // and TripleDesEngine for this mode; only the CBC or CTR wrapper is still chosen by mode.
        final Entry accelerated = SettingsStore.app.getCipherEngine(this.mode);
        if (accelerated != null) {
            switch (this.mode) {
                case 0:
                case 1:
                case 2:
                case 3:
                    this.engine = new CbcBlockCipher(accelerated);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    this.engine = new CtrBlockCipher(accelerated);
                    break;
                default:
                    throw new IllegalArgumentException("invalid cipher");
            }
        } else {
            switch (this.mode) {
                case 0:
                case 1:
                case 2:
                    // This object itself becomes the block engine, so the wrapper's engine is the
                    // init and processBlock of this same instance.
                    this.engine = new CbcBlockCipher(this);
                    break;
                case 3:
                    this.engine = new CbcBlockCipher(new TripleDesEngine());
                    break;
                case 4:
                case 5:
                case 6:
                    this.engine = new CtrBlockCipher(this);
                    break;
                case 7:
                    this.engine = new CtrBlockCipher(new TripleDesEngine());
                    break;
                default:
                    throw new IllegalArgumentException("invalid cipher");
            }
        }

        final Callback bcKeyingParameter;

        // With an IV, the key goes to the wrapper bundled with it; without one, only the bare key
        // is passed.
        if (iv != null) {
            bcKeyingParameter = new WrappedKey(new KeyBytes(key), iv);
        } else {
            bcKeyingParameter = new KeyBytes(key);
        }

        if (direction == 0) {
            this.engine.init(true, bcKeyingParameter);
        } else {
            this.engine.init(false, bcKeyingParameter);
        }
    }

    /**
     * Only whole blocks of the mode's block size go through the engine. Trailing bytes short of a
     * full block are neither processed nor written: len 40 with 16-byte blocks handles 32 bytes,
     * and len 0 does nothing.
     */
    public void processBlocks(byte[] in, int inOff, int len, byte[] out, int outOff) {

        final int bs = this.blockSize;

        while (len >= bs) {
            this.engine.processBlock(in, inOff, out, outOff);
            len -= bs;
            inOff += bs;
            outOff += bs;
        }
    }

    /**
     * Builds an instance with no mode, whose size getters return -1. configure cannot complete on
     * it, so it works only through init and processBlock.
     */
    public CbcCipher() {
        this.mode = -1;
        this.blockSize = -1;
        this.keySize = -1;
        this.ivSize = -1;
    }

    /**
     * Loads every lookup table once, by resource index, from the given data. Later calls return at
     * once because sBox is already set, and synchronized stops two first callers from loading at
     * the same time.
     */
    public static synchronized void loadTables(byte[] data) throws IOException {

        if (CbcCipher.sBox != null) {
            return;
        }

        final byte[] box = (byte[]) BinaryResourceReader.findResource(0, data);

        CbcCipher.invSBox = (byte[]) BinaryResourceReader.findResource(1, data);

        CbcCipher.roundConstants = (int[]) BinaryResourceReader.findResource(2, data);

        CbcCipher.encTable0 = (int[]) BinaryResourceReader.findResource(3, data);

        CbcCipher.encTable1 = (int[]) BinaryResourceReader.findResource(4, data);

        CbcCipher.encTable2 = (int[]) BinaryResourceReader.findResource(5, data);

        CbcCipher.encTable3 = (int[]) BinaryResourceReader.findResource(6, data);

        CbcCipher.decTable0 = (int[]) BinaryResourceReader.findResource(7, data);

        CbcCipher.decTable1 = (int[]) BinaryResourceReader.findResource(8, data);
        CbcCipher.decTable2 = (int[]) BinaryResourceReader.findResource(9, data);
        CbcCipher.decTable3 = (int[]) BinaryResourceReader.findResource(10, data);
        // sBox doubles as the loaded flag checked above and in init, so it must not become
        // non-null before the other tables are assigned.
        CbcCipher.sBox = box;
    }

    /**
     * Java uses only the low five bits of an int shift count, so x << -y equals x << (32 - y);
     * rotateRight(x, 8) thus moves the low byte to the top.
     */
    private static final int rotateRight(int x, int y) {
        return x >>> y | x << -y;
    }

    /**
     * Passes each of the four bytes of a through the S-box in its own position. The top byte is
     * left unmasked because << 24 discards its sign-extended bits.
     */
    private static final int subWord(int a) {
        return CbcCipher.sBox[(a & 255)] & 255 | (CbcCipher.sBox[(a >> 8 & 255)] & 255) << 8 | (CbcCipher.sBox[(a >> 16 & 255)] & 255) << 16 | CbcCipher.sBox[(a >> 24 & 255)] << 24;
    }

    /**
     * Turns a 16-, 24- or 32-byte key into rounds + 1 four-word round keys, with bytes packed
     * little-endian into words. For decryption the middle round keys are transformed as well, so
     * processBlock can apply them straight after its inverse table lookups.
     */
    private int[][] expandKey(byte[] key, boolean forEnc) {

        final int KC = key.length / 4;
        // The second test rejects lengths that are not a multiple of 4; for example, 17 bytes
        // gives a KC of 4 but 16 != 17.
        if (!(KC == 4 || KC == 6 || KC == 8) || KC * 4 != key.length) {
            throw new IllegalArgumentException("Key length not 128/192/256 bits.");
        }

        // Number of rounds is 6 longer than the key length in 32 bit
        // words
        this.rounds = KC + 6;

        /*
		 * expand round and key 
		 */

        int[][] W;

        W = new int[this.rounds + 1][4]; // 4 words in a block

        // copy key to round0 key
        int t = 0;
        int ix = 0;
        final int _len = key.length;

        while (ix < _len) {
            // Byte ix is the least significant; the top byte needs no mask since its sign bits are
            // shifted out.
            W[(t >> 2)][(t & 0x3)] = ((key[ix] & 0xFF) | ((key[(ix + 1)] & 0xFF) << 8) | ((key[(ix + 2)] & 0xFF) << 16) | (key[(ix + 3)] << 24));
            ix += 4;
            t++;
        }
        // + binds tighter than <<, so this is (rounds + 1) * 4 words: 44 for a 16-byte key, 52 for
        // 24 and 60 for 32.
        final int len = this.rounds + 1 << 2;

        for (int i = KC; i < len; i++) {
            int temp = W[((i - 1) >> 2)][((i - 1) & 0x3)];

            if (i % KC == 0) {
                // On every KC-th word, temp is rotated, substituted and XORed with the next round
                // constant. i / KC - 1 runs 0 to 9 for 16-byte keys (i = 4 to 40), 0 to 7 for 24
                // and 0 to 6 for 32, so roundConstants needs at least ten entries.
                temp = subWord(rotateRight(temp, 8)) ^ CbcCipher.roundConstants[(i / KC - 1)];
            } else if (KC > 6 && i % KC == 4) {
                temp = subWord(temp);
            }

            // Each new word is the word KC positions back XORed with temp, and W is addressed as
            // row i / 4, column i % 4.
            W[(i >> 2)][(i & 0x3)] = W[((i - KC) >> 2)][((i - KC) & 0x3)] ^ temp;
        }

        if (!forEnc) {

            // Round keys 1 to rounds - 1 get InvMixColumns. U, UU and UUUU are u times 2, 4 and 8
            // in the AES byte field, and UUUUU is u times 9; with the byte rotations they form the
            // 14, 11, 13, 9 rows. The first and last keys stay plain because processBlock XORs
            // them outside the table rounds.
            for (int j = 1; j < this.rounds; j++) {
                for (int i = 0; i < 4; i++) {
                    final int u = W[j][i];
                    final int U = (u & 0x7F7F7F7F) << 1 ^ ((u & 0x80808080) >>> 7) * 0x1B;
                    final int UU = (U & 0x7F7F7F7F) << 1 ^ ((U & 0x80808080) >>> 7) * 0x1B;
                    final int UUUU = (UU & 0x7F7F7F7F) << 1 ^ ((UU & 0x80808080) >>> 7) * 0x1B;
                    final int UUUUU = u ^ UUUU;
                    W[j][i] = (U ^ UU ^ UUUU ^ rotateRight(U ^ UUUUU, 8) ^ rotateRight(UU ^ UUUUU, 16) ^ rotateRight(UUUUU, 24));
                }
            }
        }

        return W;
    }

    /**
     * Loads the tables on first use if loadTables has not run, then expands the key. Only a bare
     * KeyBytes is accepted, so a key bundled with an IV throws IllegalArgumentException. A later
     * call replaces the round keys and the direction.
     */
    public void init(boolean forEncryption, Callback params) {
        if (CbcCipher.sBox == null) {
            try {
                loadTables(null);
            } catch (IOException e) {
                throw new IllegalStateException("AES tables not available: " + e);
            }
        }
        if (params instanceof KeyBytes) {
            this.roundKeys = this.expandKey(((KeyBytes) params).getKey(), forEncryption);
            this.forEncryption = forEncryption;
            return;
        }
        throw new IllegalArgumentException("invalid parameter passed to AES init - " + params.getClass().getName());
    }

    /**
     * Always 16, the AES block size, whatever mode was given to the constructor.
     */
    public int getBlockSize() {
        return 16;
    }

    /**
     * Transforms exactly one 16-byte block from in to out and returns 16. Both buffers must hold
     * 16 bytes from their offsets, else DataLengthException is thrown, and init must have run,
     * else IllegalStateException is thrown.
     */
    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        if (this.roundKeys == null) {
            throw new IllegalStateException("AES engine not initialised");
        }
        if (inOff + 16 > in.length) {
            throw new DataLengthException("input buffer too short");
        }
        if (outOff + 16 > out.length) {
            throw new DataLengthException("output buffer too short");
        }

        // Input bytes become four little-endian column words, with byte inOff as the low byte of
        // C0.
        int C0 = (in[inOff++] & 0xff) | (in[inOff++] & 0xff) << 8 | (in[inOff++] & 0xff) << 16 | (in[inOff++] << 24);
        int C1 = (in[inOff++] & 0xff) | (in[inOff++] & 0xff) << 8 | (in[inOff++] & 0xff) << 16 | (in[inOff++] << 24);
        int C2 = (in[inOff++] & 0xff) | (in[inOff++] & 0xff) << 8 | (in[inOff++] & 0xff) << 16 | in[inOff++] << 24;
        int C3 = (in[inOff++] & 0xff) | (in[inOff++] & 0xff) << 8 | (in[inOff++] & 0xff) << 16 | in[inOff++] << 24;

        int r0, r1, r2, r3;
        int t0, t1, t2, t3;

        if (this.forEncryption) {

            final int[] s0 = CbcCipher.encTable0;
            final int[] s1 = CbcCipher.encTable1;
            final int[] s2 = CbcCipher.encTable2;
            final int[] s3 = CbcCipher.encTable3;
            final byte[] s4 = CbcCipher.sBox;

            int[] _work = this.roundKeys[0];

            r0 = C0 ^ _work[0];
            r1 = C1 ^ _work[1];
            r2 = C2 ^ _work[2];
            r3 = C3 ^ _work[3];

            int i = 1;
            _work = this.roundKeys[i];

            // The loop runs two table rounds per pass. With rounds = 10, i goes 1, 3, 5, 7, 9,
            // giving eight rounds with keys 1 to 8; the round after the loop uses key 9 and the
            // final round key 10. rounds is always even, so i lands exactly on limit.
            final int limit = this.rounds - 1;

            while (i < limit) {
                t0 = s0[r0 & 255] ^ s1[r1 >> 8 & 255] ^ s2[r2 >> 16 & 255] ^ s3[r3 >> 24 & 255] ^ _work[0];
                t1 = s0[r1 & 255] ^ s1[r2 >> 8 & 255] ^ s2[r3 >> 16 & 255] ^ s3[r0 >> 24 & 255] ^ _work[1];
                t2 = s0[r2 & 255] ^ s1[r3 >> 8 & 255] ^ s2[r0 >> 16 & 255] ^ s3[r1 >> 24 & 255] ^ _work[2];
                t3 = s0[r3 & 255] ^ s1[r0 >> 8 & 255] ^ s2[r1 >> 16 & 255] ^ s3[r2 >> 24 & 255] ^ _work[3];
                i++;
                _work = this.roundKeys[i];

                r0 = s0[t0 & 255] ^ s1[t1 >> 8 & 255] ^ s2[t2 >> 16 & 255] ^ s3[t3 >> 24 & 255] ^ _work[0];
                r1 = s0[t1 & 255] ^ s1[t2 >> 8 & 255] ^ s2[t3 >> 16 & 255] ^ s3[t0 >> 24 & 255] ^ _work[1];
                r2 = s0[t2 & 255] ^ s1[t3 >> 8 & 255] ^ s2[t0 >> 16 & 255] ^ s3[t1 >> 24 & 255] ^ _work[2];
                r3 = s0[t3 & 255] ^ s1[t0 >> 8 & 255] ^ s2[t1 >> 16 & 255] ^ s3[t2 >> 24 & 255] ^ _work[3];
                i++;
                _work = this.roundKeys[i];

            }

            // Last full table round, which leaves i equal to rounds for the final key.
            t0 = s0[r0 & 255] ^ s1[r1 >> 8 & 255] ^ s2[r2 >> 16 & 255] ^ s3[r3 >> 24 & 255] ^ _work[0];
            t1 = s0[r1 & 255] ^ s1[r2 >> 8 & 255] ^ s2[r3 >> 16 & 255] ^ s3[r0 >> 24 & 255] ^ _work[1];
            t2 = s0[r2 & 255] ^ s1[r3 >> 8 & 255] ^ s2[r0 >> 16 & 255] ^ s3[r1 >> 24 & 255] ^ _work[2];
            t3 = s0[r3 & 255] ^ s1[r0 >> 8 & 255] ^ s2[r1 >> 16 & 255] ^ s3[r2 >> 24 & 255] ^ _work[3];
            i++;
            _work = this.roundKeys[i];

            // final round uses the plain S-box
            C0 = (s4[t0 & 255] & 255) ^ (s4[t1 >> 8 & 255] & 255) << 8 ^ (s4[t2 >> 16 & 255] & 255) << 16 ^ (s4[t3 >> 24 & 255] << 24) ^ _work[0];

            C1 = (s4[t1 & 255] & 255) ^ (s4[t2 >> 8 & 255] & 255) << 8 ^ (s4[t3 >> 16 & 255] & 255) << 16 ^ (s4[t0 >> 24 & 255] << 24) ^ _work[1];

            C2 = (s4[t2 & 255] & 255) ^ (s4[t3 >> 8 & 255] & 255) << 8 ^ (s4[t0 >> 16 & 255] & 255) << 16 ^ (s4[t1 >> 24 & 255] << 24) ^ _work[2];

            C3 = (s4[t3 & 255] & 255) ^ (s4[t0 >> 8 & 255] & 255) << 8 ^ (s4[t1 >> 16 & 255] & 255) << 16 ^ (s4[t2 >> 24 & 255] << 24) ^ _work[3];
        } else {

            final int[] rk = CbcCipher.decTable0;
            final int[] rk0 = CbcCipher.decTable1;
            final int[] rk1 = CbcCipher.decTable2;
            final int[] rk2 = CbcCipher.decTable3;
            final byte[] rk3 = CbcCipher.invSBox;

            // Decryption walks the round keys backwards, starting from the last one.
            int[] _work = this.roundKeys[this.rounds];

            r0 = C0 ^ _work[0];
            r1 = C1 ^ _work[1];
            r2 = C2 ^ _work[2];
            r3 = C3 ^ _work[3];

            int _r = this.rounds - 1;
            _work = this.roundKeys[_r];

            // With rounds = 10, _r goes 9, 7, 5, 3, 1, so the loop uses keys 9 down to 2. The
            // round after it uses key 1, and the final inverse S-box round uses key 0.
            while (_r > 1) {
                // Columns are read in the opposite rotation to encryption (r3 supplies the second
                // byte, r1 the top byte), which undoes the row shift.
                t0 = rk[r0 & 255] ^ rk0[r3 >> 8 & 255] ^ rk1[r2 >> 16 & 255] ^ rk2[r1 >> 24 & 255] ^ _work[0];
                t1 = rk[r1 & 255] ^ rk0[r0 >> 8 & 255] ^ rk1[r3 >> 16 & 255] ^ rk2[r2 >> 24 & 255] ^ _work[1];
                t2 = rk[r2 & 255] ^ rk0[r1 >> 8 & 255] ^ rk1[r0 >> 16 & 255] ^ rk2[r3 >> 24 & 255] ^ _work[2];
                t3 = rk[r3 & 255] ^ rk0[r2 >> 8 & 255] ^ rk1[r1 >> 16 & 255] ^ rk2[r0 >> 24 & 255] ^ _work[3];

                _r--;
                _work = this.roundKeys[_r];

                r0 = rk[t0 & 255] ^ rk0[t3 >> 8 & 255] ^ rk1[t2 >> 16 & 255] ^ rk2[t1 >> 24 & 255] ^ _work[0];
                r1 = rk[t1 & 255] ^ rk0[t0 >> 8 & 255] ^ rk1[t3 >> 16 & 255] ^ rk2[t2 >> 24 & 255] ^ _work[1];
                r2 = rk[t2 & 255] ^ rk0[t1 >> 8 & 255] ^ rk1[t0 >> 16 & 255] ^ rk2[t3 >> 24 & 255] ^ _work[2];
                r3 = rk[t3 & 255] ^ rk0[t2 >> 8 & 255] ^ rk1[t1 >> 16 & 255] ^ rk2[t0 >> 24 & 255] ^ _work[3];

                _r--;
                _work = this.roundKeys[_r];
            }

            t0 = rk[r0 & 255] ^ rk0[r3 >> 8 & 255] ^ rk1[r2 >> 16 & 255] ^ rk2[r1 >> 24 & 255] ^ _work[0];
            t1 = rk[r1 & 255] ^ rk0[r0 >> 8 & 255] ^ rk1[r3 >> 16 & 255] ^ rk2[r2 >> 24 & 255] ^ _work[1];
            t2 = rk[r2 & 255] ^ rk0[r1 >> 8 & 255] ^ rk1[r0 >> 16 & 255] ^ rk2[r3 >> 24 & 255] ^ _work[2];
            t3 = rk[r3 & 255] ^ rk0[r2 >> 8 & 255] ^ rk1[r1 >> 16 & 255] ^ rk2[r0 >> 24 & 255] ^ _work[3];
            _work = this.roundKeys[0];

            // final round uses the inverse S-box
            C0 = (rk3[t0 & 255] & 255) ^ (rk3[t3 >> 8 & 255] & 255) << 8 ^ (rk3[t2 >> 16 & 255] & 255) << 16 ^ (rk3[t1 >> 24 & 255] << 24) ^ _work[0];
            C1 = (rk3[t1 & 255] & 255) ^ (rk3[t0 >> 8 & 255] & 255) << 8 ^ (rk3[t3 >> 16 & 255] & 255) << 16 ^ (rk3[t2 >> 24 & 255] << 24) ^ _work[1];

            C2 = (rk3[t2 & 255] & 255) ^ (rk3[t1 >> 8 & 255] & 255) << 8 ^ (rk3[t0 >> 16 & 255] & 255) << 16 ^ (rk3[t3 >> 24 & 255] << 24) ^ _work[2];

            C3 = (rk3[t3 & 255] & 255) ^ (rk3[t2 >> 8 & 255] & 255) << 8 ^ (rk3[t1 >> 16 & 255] & 255) << 16 ^ (rk3[t0 >> 24 & 255] << 24) ^ _work[3];
        }

        // Output words are written back little-endian, mirroring the input packing.
        out[outOff++] = (byte) C0;
        out[outOff++] = (byte) (C0 >> 8);
        out[outOff++] = (byte) (C0 >> 16);
        out[outOff++] = (byte) (C0 >> 24);

        out[outOff++] = (byte) C1;
        out[outOff++] = (byte) (C1 >> 8);
        out[outOff++] = (byte) (C1 >> 16);
        out[outOff++] = (byte) (C1 >> 24);

        out[outOff++] = (byte) C2;
        out[outOff++] = (byte) (C2 >> 8);
        out[outOff++] = (byte) (C2 >> 16);
        out[outOff++] = (byte) (C2 >> 24);

        out[outOff++] = (byte) C3;
        out[outOff++] = (byte) (C3 >> 8);
        out[outOff++] = (byte) (C3 >> 16);
        out[outOff++] = (byte) (C3 >> 24);

        return 16;
    }

    /**
     * Nothing to clear here: the round keys stay set, and processBlock keeps no state between
     * blocks.
     */
    public void reset() {
    }
}
