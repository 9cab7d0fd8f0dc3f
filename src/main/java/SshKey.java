/*
 * Holds RSA or DSA key material or a signature and converts it between formats: PEM private keys,
 * passphrase-encrypted or not, are read through a small DER reader, and a binary blob format is
 * written by encodeKey and read back by decodeKeyBlob. SSH wire blobs ("ssh-rsa", "ssh-dss") are
 * encoded through PacketBuffer and decoded through a second cursor over a length-prefixed buffer.
 * The static helpers sign and verify using DSA and PKCS#1 v1.5, and each returns or accepts SshKey
 * objects of the signature types. Each instance keeps two independent read cursors, one for DER
 * and one for the wire format, and parsers reuse them as scratch state. The static cancelFlag
 * array is shared with the BigNumber doing the slow modPow during signing, and it is reset at the
 * start and end of each signing call.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SshKey
{
	private static final Logger log = Logger.getLogger(SshKey.class);
	private String name;
	private String comment;
	/**
	 * DSA parameters; p, q, g and y are set for DSA public keys, and x is also set for DSA private
	 * keys.
	 */
	protected BigNumber p;
	protected BigNumber q;
	protected BigNumber g;
	protected BigNumber x;
	protected BigNumber y;
	/**
	 * RSA parts; the private exponent is filled only by readPem and decodeKeyBlob for private
	 * keys.
	 */
	protected BigNumber privateExponent;
	protected BigNumber publicExponent;
	protected BigNumber modulus;
	/**
	 * Signature values: sigR is set only for DSA signatures (type 4), while sigS holds the DSA s
	 * value or the whole RSA signature (type 5).
	 */
	protected BigNumber sigR;
	protected BigNumber sigS;
	/**
	 * Type code as used by the factories: 0 RSA private, 1 RSA public, 2 DSA private, 3 DSA
	 * public, 4 DSA signature, 5 RSA signature; -1 marks a bare parser instance.
	 */
	private int keyType;
	/**
	 * One-element array shared by reference with the BigNumber that signDsa or signPkcs1 is
	 * exponentiating and with LicensedApplication.flag, so those objects see a write to element 0
	 * made from elsewhere while a signature is being computed.
	 */
	public static boolean[] cancelFlag = { false };
	/**
	 * DER cursor: inputPos is the next byte to read and inputRemaining counts the bytes left in
	 * the current slice, not up to the end of the array.
	 */
	byte[] inputBytes;
	int inputPos;
	int inputRemaining;
	/**
	 * SSH wire cursor, separate from the DER one; bufferLimit is the exclusive end and available()
	 * is bufferLimit - bufferPos.
	 */
	byte[] buffer;
	int bufferPos;
	int bufferLimit;
	
	/**
	 * Parser-only instance with type -1; the decode* methods create one just to use the wire
	 * reader, then build the real result through a factory.
	 */
	private SshKey() {
		name = "";
		comment = "";
		bufferPos = 0;
		bufferLimit = 0;
		keyType = -1;
	}
	
	/**
	 * Accepts only type codes 0 to 5 and throws IllegalArgumentException for anything else, so
	 * every public construction path has a known type.
	 */
	public SshKey(final int keyType) {
		name = "";
		comment = "";
		bufferPos = 0;
		bufferLimit = 0;
		this.keyType = keyType;
		switch (keyType) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5: {
			break;
		}
		default: {
			throw new IllegalArgumentException();
		}
		}
	}
	
	/**
	 * DSA signature (type 4) made from its r and s halves.
	 */
	public static final SshKey createSignature(final BigNumber r, final BigNumber s) {
		final SshKey sshKey = new SshKey(4);
		sshKey.sigR = r;
		sshKey.sigS = s;
		return sshKey;
	}
	
	/**
	 * RSA signature (type 5); only sigS is used.
	 */
	public static final SshKey createRsaSignature(final BigNumber signature) {
		final SshKey sshKey = new SshKey(5);
		sshKey.sigS = signature;
		return sshKey;
	}
	
	/**
	 * RSA public key (type 1) with exponent and modulus.
	 */
	public static final SshKey createRsaPublicKey(final BigNumber publicExponent, final BigNumber modulus) {
		final SshKey sshKey = new SshKey(1);
		sshKey.publicExponent = publicExponent;
		sshKey.modulus = modulus;
		return sshKey;
	}
	
	/**
	 * DSA public key (type 3); x stays null, so it cannot be passed to signDsa.
	 */
	public static final SshKey createDsaPublicKey(final BigNumber p, final BigNumber q, final BigNumber g, final BigNumber y) {
		final SshKey sshKey = new SshKey(3);
		sshKey.p = p;
		sshKey.q = q;
		sshKey.g = g;
		sshKey.y = y;
		return sshKey;
	}
	
	public int getKeyType() {
		return keyType;
	}
	
	/**
	 * Parses a PEM private key. Header lines set the flags, all other lines up to the END marker
	 * are concatenated as base64, the bytes are decrypted when Proc-Type says ENCRYPTED, and the
	 * DER body is then read as either a DSA key (version, p, q, g, y, x) or an RSA key (version,
	 * modulus, public exponent, private exponent). The key starts as type 0 and becomes 2 only if
	 * the DSA BEGIN line is seen.
	 */
	public static final SshKey readPem(final String name, final byte[] array, final UserPrompt userPrompt) throws IOException {
		final SshKey sshKey = new SshKey(0);
		sshKey.name = name;
		boolean isDsa = false;
		boolean encrypted = false;
		final LineChannel lineChannel = new LineChannel(new ByteArrayInputStream(array), null, 1, null);
		String line = null;
		String dekInfo = null;
		final StringBuffer sb = new StringBuffer();
		// Any line that matches no header, including blank lines and unknown BEGIN lines, is
		// trimmed and added to the base64 text.
		while ((line = lineChannel.readLine()) != null) {
			if (line.startsWith("-----BEGIN RSA PRIVATE")) {
				isDsa = false;
			}
			else if (line.startsWith("-----BEGIN DSA PRIVATE")) {
				isDsa = true;
			}
			else if (line.startsWith("Proc-Type: 4,ENCRYPTED")) {
				encrypted = true;
			}
			else if (line.startsWith("DEK-Info:")) {
				// Skips the 10 characters of "DEK-Info: ", leaving for example "AES-128-CBC,<hex
				// iv>".
				dekInfo = line.substring(10);
			}
			else {
				// Reading stops at the first END marker, so anything after it is ignored.
				if (line.indexOf("-----END") != -1) {
					break;
				}
				sb.append(line.trim());
			}
		}
		byte[] data = ByteUtil.decodeBase64(sb.toString());
		if (isDsa) {
			sshKey.keyType = 2;
		}
		if (encrypted) {
			// The DEK-Info value is split into the cipher name and the hex IV; the first 8 IV
			// bytes also serve as the salt for key derivation.
			final String[] dekParts = ByteUtil.split(dekInfo, ',');
			final byte[] iv = fromHex(dekParts[1]);
			final String cipherName = dekParts[0];
			// A null answer from the prompt means the user cancelled, which is reported as an
			// IOException with the message "Cancel".
			final String passphrase = userPrompt.askInput("", Messages.getInstance().getString(168), true, "");
			if (passphrase == null) {
				throw new IOException("Cancel");
			}
			SymmetricCipher cipher = null;
			final byte[] passphraseBytes = ByteUtil.toBytes(passphrase);
			if (cipherName.equals("DES-EDE3-CBC")) {
				cipher = new CbcCipher(3);
			}
			else if (cipherName.equals("AES-128-CBC")) {
				cipher = new CbcCipher(0);
			}
			else if (cipherName.equals("AES-192-CBC")) {
				cipher = new CbcCipher(1);
			}
			else {
				if (!cipherName.equals("AES-256-CBC")) {
					throw new IOException("unknown cipher: " + cipherName);
				}
				cipher = new CbcCipher(2);
			}
			// The key length comes from the chosen cipher, so AES-256 asks deriveKey for more
			// bytes than AES-128.
			cipher.configure(1, deriveKey(passphraseBytes, ByteUtil.subArray(iv, 0, 8), cipher.getKeySize()), iv);
			// Ciphertext that is not a whole number of blocks is rejected before decryption.
			if (data.length % cipher.getBlockSize2() != 0) {
				throw new IOException("invalid blocksize or data");
			}
			final byte[] decrypted = new byte[data.length];
			cipher.processBlocks(data, 0, data.length, decrypted, 0);
			// The trailing pad must be valid, or the exception hints at a wrong passphrase,
			// because a wrong key usually yields random pad bytes.
			data = removePadding(decrypted, cipher.getKeySize());
		}
		try {
			// The outer SEQUENCE must cover the whole decoded buffer; any trailing byte is
			// reported as invalid padding.
			sshKey.setInputSlice(data, 0, data.length);
			final byte[] sequence = sshKey.readSequence();
			if (sshKey.remaining() != 0) {
				throw new IOException("invalid padding");
			}
			// The cursor is then moved into the SEQUENCE body, where the integers are read in
			// order.
			sshKey.setInputSlice(sequence, 0, sequence.length);
			final BigNumber asn1Integer = sshKey.readAsn1Integer();
			// A DSA key must have version 0 and exactly five integers after it, with no bytes left
			// over.
			if (sshKey.getKeyType() == 2) {
				if (asn1Integer.compareTo(BigNumber.ZERO) != 0) {
					throw new IOException("invalid version");
				}
				sshKey.p = sshKey.readAsn1Integer();
				sshKey.q = sshKey.readAsn1Integer();
				sshKey.g = sshKey.readAsn1Integer();
				sshKey.y = sshKey.readAsn1Integer();
				sshKey.x = sshKey.readAsn1Integer();
				if (sshKey.remaining() != 0) {
					throw new IOException("invalid padding");
				}
			}
			else {
				// Only type 0 can reach this branch, because readPem sets no other type.
				if (sshKey.getKeyType() != 0) {
					throw new IOException("invalid type " + sshKey.getKeyType());
				}
				// RSA accepts version 0 or 1, then reads only the first three integers; any
				// further fields in the sequence are left unread and not checked.
				if (asn1Integer.compareTo(BigNumber.ZERO) != 0 && asn1Integer.compareTo(BigNumber.ONE) != 0) {
					throw new IOException("invalid version");
				}
				sshKey.modulus = sshKey.readAsn1Integer();
				sshKey.publicExponent = sshKey.readAsn1Integer();
				sshKey.privateExponent = sshKey.readAsn1Integer();
			}
		}
		finally {
			// Points the DER cursor at an empty array so the instance no longer holds the decoded
			// key bytes, also when parsing throws.
			sshKey.clearInput(new byte[0]);
		}
		return sshKey;
	}
	
	/**
	 * Strips padding in which the last byte gives the pad length and every pad byte equals it; for
	 * example, a buffer ending in 03 03 03 loses 3 bytes. The length must lie between 1 and n, the
	 * value passed in by the caller.
	 */
	private static byte[] removePadding(final byte[] array, final int n) throws IOException {
		final int padLength = array[array.length - 1] & 0xFF;
		if (padLength < 1 || padLength > n) {
			throw new IOException("invalid padding, pass correct?");
		}
		// Starts at 2 because the last byte was already read as the length.
		for (int i = 2; i <= padLength; ++i) {
			if (array[array.length - i] != padLength) {
				throw new IOException("invalid padding, pass correct?");
			}
		}
		final byte[] unpadded = new byte[array.length - padLength];
		System.arraycopy(array, 0, unpadded, 0, array.length - padLength);
		return unpadded;
	}
	
	// OpenSSL-style key derivation: each round hashes the previous digest, the password and the salt
	private static final byte[] deriveKey(final byte[] password, final byte[] salt, int n) {
		// Builds n key bytes from repeated digests: round one hashes password then salt, and each
		// later round hashes the previous digest, password and salt. With a 16-byte digest and n =
		// 24, round one fills bytes 0 to 15 and round two fills bytes 16 to 23.
		final ByteBuffer hash = new ByteBuffer(0);
		final byte[] digest = new byte[hash.getLength()];
		final byte[] key = new byte[n];
		int offset = 0;
		// A salt of another length only logs a warning and is still used.
		if (salt.length != 8) {
			SshKey.log.warn("salt should be 8 bytes");
		}
		while (true) {
			hash.update(password, 0, password.length);
			hash.update(salt, 0, salt.length);
			hash.doFinal(digest, 0);
			// Copies a whole digest, or only the bytes still needed in the last round.
			final int count = (n > digest.length) ? digest.length : n;
			System.arraycopy(digest, 0, key, offset, count);
			offset += count;
			n -= count;
			if (n == 0) {
				break;
			}
			// Starts the next round by feeding in the digest just produced, ahead of the password
			// and salt added at the top of the loop.
			hash.reset();
			hash.update(digest, 0, digest.length);
		}
		return key;
	}
	
	/**
	 * Decodes two hex characters per byte, high nibble first; "0aF3" gives the two bytes 0x0A and
	 * 0xF3. Odd-length input and any non-hex character throw IllegalArgumentException.
	 */
	public static final byte[] fromHex(final String s) {
		if (s.length() % 2 != 0) {
			throw new IllegalArgumentException("uneven length");
		}
		final byte[] array = new byte[s.length() / 2];
		for (int i = 0; i < array.length; ++i) {
			array[i] = (byte)(hexDigitValue(s.charAt(i * 2)) * 16 + hexDigitValue(s.charAt(i * 2 + 1)));
		}
		return array;
	}
	
	/**
	 * Accepts both upper and lower case letters.
	 */
	private static final int hexDigitValue(final char c) {
		if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		}
		if (c >= 'A' && c <= 'F') {
			return c - 'A' + 10;
		}
		if (c < '0' || c > '9') {
			throw new IllegalArgumentException("need hex");
		}
		return c - '0';
	}
	
	/**
	 * Reads the blob format written by encodeKey: name and comment as modified-UTF-8 strings, an
	 * int type code, then length-prefixed big-endian numbers.
	 */
	public static SshKey decodeKeyBlob(final byte[] array) throws IOException {
		final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
		try {
			final String name = dataInputStream.readUTF();
			final String comment = dataInputStream.readUTF();
			final int type = dataInputStream.readInt();
			// An unknown type code fails here with IllegalArgumentException, not with IOException.
			final SshKey sshKey = new SshKey(type);
			sshKey.setName(name);
			sshKey.setComment(comment);
			// Type 2 reads p, q, g, x, y in the order encodeKey writes them.
			if (type == 2) {
				final byte[] pBytes = new byte[dataInputStream.readInt()];
				dataInputStream.readFully(pBytes);
				sshKey.p = new BigNumber(pBytes);
				final byte[] qBytes = new byte[dataInputStream.readInt()];
				dataInputStream.readFully(qBytes);
				sshKey.q = new BigNumber(qBytes);
				final byte[] gBytes = new byte[dataInputStream.readInt()];
				dataInputStream.readFully(gBytes);
				sshKey.g = new BigNumber(gBytes);
				final byte[] xBytes = new byte[dataInputStream.readInt()];
				dataInputStream.readFully(xBytes);
				sshKey.x = new BigNumber(xBytes);
				final byte[] yBytes = new byte[dataInputStream.readInt()];
				dataInputStream.readFully(yBytes);
				sshKey.y = new BigNumber(yBytes);
			}
			else {
				final byte[] modulusBytes = new byte[dataInputStream.readInt()];
				dataInputStream.readFully(modulusBytes);
				sshKey.modulus = new BigNumber(modulusBytes);
				final byte[] publicExponentBytes = new byte[dataInputStream.readInt()];
				dataInputStream.readFully(publicExponentBytes);
				sshKey.publicExponent = new BigNumber(publicExponentBytes);
				final byte[] privateExponentBytes = new byte[dataInputStream.readInt()];
				dataInputStream.readFully(privateExponentBytes);
				sshKey.privateExponent = new BigNumber(privateExponentBytes);
			}
			return sshKey;
		}
		finally {
			// A short or truncated blob surfaces as the stream's EOFException from readFully or
			// readInt.
			dataInputStream.close();
		}
	}
	
	/**
	 * Serializes a private key into the blob format that decodeKeyBlob reads. Only types 0 and 2
	 * are accepted; public keys and signatures throw IllegalArgumentException. Each number is
	 * written as an int length followed by its toByteArray bytes.
	 */
	public byte[] encodeKey(final String s) throws IOException {
		switch (keyType) {
		case 2:
		case 0: {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final DataOutputStream dataOutputStream = new DataOutputStream(bytes);
			try {
				dataOutputStream.writeUTF(getName());
				dataOutputStream.writeUTF(getComment());
				byte[] array = null;
				if (getKeyType() == 2) {
					dataOutputStream.writeInt(2);
					array = p.toByteArray();
					dataOutputStream.writeInt(array.length);
					dataOutputStream.write(array);
					array = q.toByteArray();
					dataOutputStream.writeInt(array.length);
					dataOutputStream.write(array);
					array = g.toByteArray();
					dataOutputStream.writeInt(array.length);
					dataOutputStream.write(array);
					array = x.toByteArray();
					dataOutputStream.writeInt(array.length);
					dataOutputStream.write(array);
					array = y.toByteArray();
					dataOutputStream.writeInt(array.length);
					dataOutputStream.write(array);
				}
				else {
					// The RSA branch always writes type code 0, whatever the receiver's own code
					// is.
					dataOutputStream.writeInt(0);
					array = modulus.toByteArray();
					dataOutputStream.writeInt(array.length);
					dataOutputStream.write(array);
					array = publicExponent.toByteArray();
					dataOutputStream.writeInt(array.length);
					dataOutputStream.write(array);
					array = privateExponent.toByteArray();
					dataOutputStream.writeInt(array.length);
					dataOutputStream.write(array);
				}
				// Flushes so the bytes are in the array before toByteArray copies them.
				dataOutputStream.flush();
				return bytes.toByteArray();
			}
			finally {
				dataOutputStream.close();
				bytes.close();
			}
		}
		default: {
			throw new IllegalArgumentException();
		}
		}
	}
	
	/**
	 * Creates a DSA signature over the digest of the data: r = (g^k mod p) mod q and s = k^-1 * (H
	 * + x*r) mod q, using a fresh random k from the given Encryptor. The key needs p, q, g and x,
	 * so only a private key of type 2 can be used.
	 */
	public static SshKey signDsa(final byte[] array, final SshKey sshKey, final Encryptor encryptor) {
		final long currentTimeMillis = System.currentTimeMillis();
		// Clears any cancel request left from before this call.
		SshKey.cancelFlag[0] = false;
		try {
			final ByteBuffer hash = new ByteBuffer(1);
			hash.update(array, 0, array.length);
			final byte[] digest = new byte[hash.getLength()];
			hash.doFinal(digest, 0);
			// Sign-magnitude constructor with signum 1, so the digest is always read as a
			// non-negative number.
			final BigNumber bigNumber = new BigNumber(1, digest);
			// k is drawn with the bit length of q and drawn again while it is not below q, so
			// every k used is less than q.
			final int bits = sshKey.getQ().bitLength();
			BigNumber k;
			// pick a random k below q
			do {
				k = new BigNumber(bits, encryptor);
			} while (k.compareTo(sshKey.getQ()) >= 0);
			// The same flag array is handed to the generator and to LicensedApplication.flag for
			// the length of the exponentiation.
			sshKey.getGenerator().cancelFlag = SshKey.cancelFlag;
			LicensedApplication.flag = SshKey.cancelFlag;
			final BigNumber r = sshKey.getGenerator().modPow(k, sshKey.getP()).mod(sshKey.getQ());
			// s is computed as the inverse of k times the sum of the digest and x*r, all reduced
			// mod q.
			return createSignature(r, k.modInverse(sshKey.getQ()).multiply(bigNumber.add(sshKey.getX().multiply(r))).mod(sshKey.getQ()));
		}
		finally {
			if (SshKey.log.isDebugEnabled()) {
				SshKey.log.debug("signature time: " + (System.currentTimeMillis() - currentTimeMillis));
			}
			// After signing, the old array is cleared and a new one replaces it, so objects still
			// holding the old array no longer share it with later calls; the static reference in
			// LicensedApplication is dropped.
			SshKey.cancelFlag[0] = false;
			SshKey.cancelFlag = new boolean[] { false };
			LicensedApplication.flag = null;
		}
	}
	
	/**
	 * Checks a DSA signature: both r and s must lie strictly between 0 and q, then w = s^-1 mod q,
	 * u1 = H*w mod q, u2 = r*w mod q, and the signature holds when ((g^u1 * y^u2) mod p) mod q
	 * equals r.
	 */
	public static boolean verifyDsa(final byte[] array, final SshKey signature, final SshKey publicKey) throws IOException {
		final long currentTimeMillis = System.currentTimeMillis();
		try {
			final ByteBuffer hash = new ByteBuffer(1);
			hash.update(array, 0, array.length);
			final byte[] digest = new byte[hash.getLength()];
			hash.doFinal(digest, 0);
			final BigNumber bigNumber = new BigNumber(1, digest);
			final BigNumber sigR = signature.getSigR();
			final BigNumber sigS = signature.getSigS();
			final BigNumber generator = publicKey.getGenerator();
			final BigNumber p = publicKey.getP();
			final BigNumber q = publicKey.getQ();
			final BigNumber y = publicKey.getY();
			final BigNumber zero = BigNumber.ZERO;
			// An r outside the open range (0, q) returns false without any modular arithmetic.
			if (zero.compareTo(sigR) < 0 && q.compareTo(sigR) > 0) {
				if (zero.compareTo(sigS) >= 0 || q.compareTo(sigS) <= 0) {
					return false;
				}
				// s is known to be in (0, q) at this point, which the modInverse call needs.
				final BigNumber w = sigS.modInverse(q);
				final BigNumber u1 = bigNumber.multiply(w).mod(q);
				// The y exponent is u2 = r*w mod q, computed inline.
				return generator.modPow(u1, p).multiply(y.modPow(sigR.multiply(w).mod(q), p)).mod(p).mod(q).equals(sigR);
			}
			else {
				return false;
			}
		}
		finally {
			if (SshKey.log.isDebugEnabled()) {
				SshKey.log.debug("verification time: " + (System.currentTimeMillis() - currentTimeMillis));
			}
		}
	}
	
	/**
	 * Builds an "ssh-dss" wire signature whose payload is 40 bytes: r right-aligned in the first
	 * 20 and s in the last 20, with zeros on the left. For example, a 21-byte r from toByteArray
	 * (leading sign byte) gives its last 20 bytes, and a 19-byte r lands at offset 1 after one
	 * zero byte.
	 */
	public static byte[] encodeDssSignature(final SshKey sshKey) throws IOException {
		final PacketBuffer packetBuffer = new PacketBuffer(512);
		packetBuffer.putPrefixedBytes(ByteUtil.toAsciiBytes("ssh-dss"));
		final byte[] r = sshKey.getSigR().toByteArray();
		final byte[] s = sshKey.getSigS().toByteArray();
		final byte[] raw = new byte[40];
		// A value longer than 20 bytes keeps only its low-order 20 bytes.
		final int rLength = (r.length < 20) ? r.length : 20;
		final int sLength = (s.length < 20) ? s.length : 20;
		System.arraycopy(r, r.length - rLength, raw, 20 - rLength, rLength);
		System.arraycopy(s, s.length - sLength, raw, 40 - sLength, sLength);
		packetBuffer.putPrefixedBytes(raw, 0, 40);
		// Returns only the bytes written so far, not the whole 512-byte capacity.
		return packetBuffer.toByteArray(packetBuffer.writePos);
	}
	
	/**
	 * Accepts either a bare 40-byte r||s block or an "ssh-dss" wire blob whose byte string is
	 * exactly 40 bytes and nothing follows.
	 */
	public static SshKey decodeDssSignature(final byte[] array) throws IOException {
		final String s = null;
		byte[] raw;
		// Input of exactly 40 bytes is always taken as the bare form, without looking for a name
		// prefix.
		if (array.length == 40) {
			raw = array;
		}
		else {
			// A parser-only instance is used just for its wire cursor.
			final SshKey sshKey = new SshKey();
			sshKey.setBuffer(array);
			if (!sshKey.readAsciiString().equals("ssh-dss")) {
				throw new IOException("invalid signature");
			}
			raw = sshKey.readByteString();
			if (raw.length != 40) {
				throw new IOException("invalid signature");
			}
			if (sshKey.available() != 0) {
				throw new IOException("padding!");
			}
		}
		// Each 20-byte half is read as an unsigned number; the array is reused for s once r has
		// been built from it.
		final byte[] half = new byte[20];
		System.arraycopy(raw, 0, half, 0, 20);
		final BigNumber bigNumber = new BigNumber(1, half);
		System.arraycopy(raw, 20, half, 0, 20);
		return createSignature(bigNumber, new BigNumber(1, half));
	}
	
	/**
	 * Parses an "ssh-dss" public key blob: the name, then mpints p, q, g, y, with nothing left
	 * over. A wrong name throws IllegalArgumentException, while truncated or trailing data throws
	 * IOException.
	 */
	public static SshKey decodeDssPublicKey(final byte[] buffer) throws IOException {
		final SshKey sshKey = new SshKey();
		sshKey.setBuffer(buffer);
		if (!sshKey.readAsciiString().equals("ssh-dss")) {
			throw new IllegalArgumentException("invalid public key");
		}
		final BigNumber p = sshKey.readMpi();
		final BigNumber q = sshKey.readMpi();
		final BigNumber g = sshKey.readMpi();
		final BigNumber y = sshKey.readMpi();
		// Trailing bytes after y make the whole blob invalid.
		if (sshKey.available() != 0) {
			throw new IOException("padding!");
		}
		return createDsaPublicKey(p, q, g, y);
	}
	
	/**
	 * Writes "ssh-dss" and then p, q, g, y as mpints in the order decodeDssPublicKey reads them.
	 */
	public static byte[] encodeDssPublicKey(final SshKey sshKey) throws IOException {
		final PacketBuffer packetBuffer = new PacketBuffer(512);
		packetBuffer.putPrefixedBytes(ByteUtil.toAsciiBytes("ssh-dss"));
		final byte[] pBytes = sshKey.getP().toByteArray();
		// The 512-byte buffer is grown whenever the next value's bytes exceed the space left, so
		// large primes still fit.
		if (packetBuffer.remaining() < pBytes.length) {
			packetBuffer.grow(pBytes.length);
		}
		packetBuffer.writeMpi(pBytes);
		final byte[] qBytes = sshKey.getQ().toByteArray();
		if (packetBuffer.remaining() < qBytes.length) {
			packetBuffer.grow(qBytes.length);
		}
		packetBuffer.writeMpi(qBytes);
		final byte[] gBytes = sshKey.getGenerator().toByteArray();
		if (packetBuffer.remaining() < gBytes.length) {
			packetBuffer.grow(gBytes.length);
		}
		packetBuffer.writeMpi(gBytes);
		final byte[] yBytes = sshKey.getY().toByteArray();
		if (packetBuffer.remaining() < yBytes.length) {
			packetBuffer.grow(yBytes.length);
		}
		packetBuffer.writeMpi(yBytes);
		return packetBuffer.toByteArray(packetBuffer.writePos);
	}
	
	// Verifies a PKCS#1 v1.5 RSA signature over a SHA-1 digest
	public static boolean verifyPkcs1(final byte[] array, final SshKey signature, final SshKey publicKey) throws IOException {
		// Raises the signature to the public exponent and checks the result byte by byte: a 0x01
		// block type, at least 8 bytes of 0xFF, a zero separator, then a DER SEQUENCE holding an
		// algorithm SEQUENCE and an OCTET STRING equal to the digest of the data. Any mismatch
		// returns false. The signature object's DER cursor is used as scratch for this parse.
		final long currentTimeMillis = System.currentTimeMillis();
		try {
			final ByteBuffer hash = new ByteBuffer(1);
			hash.update(array, 0, array.length);
			final byte[] digest = new byte[hash.getLength()];
			hash.doFinal(digest, 0);
			final BigNumber modulus = publicKey.getModulus();
			final BigNumber publicExponent = publicKey.getPublicExponent();
			final BigNumber sigS = signature.getSigS();
			// A signature value not below the modulus is rejected outright.
			if (modulus.compareTo(sigS) <= 0) {
				return false;
			}
			// Modulus size in whole bytes; a 1024-bit modulus gives 128.
			final int n = (modulus.bitLength() + 7) / 8;
			if (n < 1) {
				return false;
			}
			// The leading zero of the padded block vanishes when the block is turned into a
			// number, so a valid result has n - 1 bytes; with n = 128 that is 127 bytes starting
			// with 0x01.
			final byte[] decrypted = sigS.modPow(publicExponent, modulus).toByteArray();
			int start = 0;
			// A leading sign byte added by toByteArray is skipped before the length check.
			if (decrypted.length > 0 && decrypted[0] == 0) {
				start = 1;
			}
			if (decrypted.length - start != n - 1) {
				return false;
			}
			if (decrypted[start] != 1) {
				return false;
			}
			// Bytes after the 0x01 must be 0xFF until the first zero byte; reaching the end
			// without a zero returns false.
			for (int i = start + 1; i < decrypted.length; ++i) {
				if (decrypted[i] == 0) {
					// Fewer than 8 padding bytes before the separator are rejected.
					if (i - (start + 1) < 8) {
						return false;
					}
					// A separator at the very last byte leaves no DigestInfo, which is rejected.
					if (++i >= decrypted.length) {
						return false;
					}
					// The outer SEQUENCE must use up every byte after the separator.
					signature.setInputSlice(decrypted, i, decrypted.length - i);
					final byte[] sequence = signature.readSequence();
					if (signature.remaining() != 0) {
						return false;
					}
					// Moves the cursor into the outer sequence so the algorithm sequence and the
					// octet string are read from its body.
					signature.loadInput(sequence);
					final byte[] algorithmId = signature.readSequence();
					// The algorithm sequence body must be 8 or 9 bytes, and each byte must match
					// the same position in the fixed table below.
					if (algorithmId.length < 8 || algorithmId.length > 9) {
						return false;
					}
					final byte[] sha1AlgorithmId = { 6, 5, 43, 14, 3, 2, 26, 5, 0 };
					for (int j = 0; j < algorithmId.length; ++j) {
						if (algorithmId[j] != sha1AlgorithmId[j]) {
							return false;
						}
					}
					// The OCTET STRING must be the last element and as long as the digest, and
					// each byte must match it.
					final byte[] octetString = signature.readOctetString();
					if (signature.remaining() != 0) {
						return false;
					}
					if (octetString.length != digest.length) {
						return false;
					}
					for (int k = 0; k < digest.length; ++k) {
						if (digest[k] != octetString[k]) {
							return false;
						}
					}
					return true;
				}
				else {
					// A padding byte that is neither zero nor 0xFF ends the check with false.
					if (decrypted[i] != -1) {
						return false;
					}
					continue;
				}
			}
			return false;
		}
		finally {
			if (SshKey.log.isDebugEnabled()) {
				SshKey.log.debug("verification time: " + (System.currentTimeMillis() - currentTimeMillis));
			}
		}
	}
	
	/**
	 * Signs the digest of the data with an RSA private key: builds a block of 0x01, n bytes of
	 * 0xFF, a zero byte, the DigestInfo prefix and the digest, then raises it to the private
	 * exponent mod the modulus.
	 */
	public static SshKey signPkcs1(final byte[] array, final SshKey sshKey) throws IOException {
		final long currentTimeMillis = System.currentTimeMillis();
		// Clears any cancel request left from before this call.
		SshKey.cancelFlag[0] = false;
		try {
			final ByteBuffer hash = new ByteBuffer(1);
			hash.update(array, 0, array.length);
			final byte[] digest = new byte[hash.getLength()];
			hash.doFinal(digest, 0);
			// DER prefix of a SHA-1 DigestInfo
			final byte[] digestInfoPrefix = { 48, 33, 48, 9, 6, 5, 43, 14, 3, 2, 26, 5, 0, 4, 20 };
			// n is what is left for 0xFF padding once the modulus byte length loses the two marker
			// bytes, the prefix, the digest and the implicit leading zero; for a 1024-bit modulus
			// and a 20-byte digest, 128 - 37 - 1 = 90.
			final int n = (sshKey.getModulus().bitLength() + 7) / 8 - (2 + digestInfoPrefix.length + digest.length) - 1;
			// A modulus too small to hold at least 8 padding bytes is refused.
			if (n < 8) {
				throw new IOException("message too large!");
			}
			// The block is one byte shorter than the modulus, with 127 bytes for the example
			// above, so as an unsigned number it stays below the modulus.
			final byte[] block = new byte[digestInfoPrefix.length + digest.length + 2 + n];
			block[0] = 1;
			for (int i = 0; i < n; ++i) {
				block[i + 1] = -1;
			}
			// The array starts zeroed, so this assignment only marks where the separator sits.
			block[n + 1] = 0;
			System.arraycopy(digestInfoPrefix, 0, block, 2 + n, digestInfoPrefix.length);
			System.arraycopy(digest, 0, block, 2 + n + digestInfoPrefix.length, digest.length);
			// Read with signum 1 so the 0x01 lead byte gives a positive value.
			final BigNumber bigNumber = new BigNumber(1, block);
			// The flag array is attached to the number being exponentiated and to
			// LicensedApplication.flag while the slow modPow runs.
			bigNumber.cancelFlag = SshKey.cancelFlag;
			LicensedApplication.flag = SshKey.cancelFlag;
			// The result is wrapped as a type 5 signature for encodeRsaSignature.
			return createRsaSignature(bigNumber.modPow(sshKey.getPrivateExponent(), sshKey.getModulus()));
		}
		finally {
			if (SshKey.log.isDebugEnabled()) {
				SshKey.log.debug("signature time: " + (System.currentTimeMillis() - currentTimeMillis));
			}
			SshKey.cancelFlag[0] = false;
			SshKey.cancelFlag = new boolean[] { false };
			LicensedApplication.flag = null;
		}
	}
	
	/**
	 * Parses an "ssh-rsa" wire signature: the name, then one non-empty byte string read as an
	 * unsigned number, with no trailing bytes.
	 */
	public static SshKey decodeRsaSignature(final byte[] buffer) throws IOException {
		final SshKey sshKey = new SshKey();
		sshKey.setBuffer(buffer);
		if (!sshKey.readAsciiString().equals("ssh-rsa")) {
			throw new IOException("invalid signature");
		}
		final byte[] byteString = sshKey.readByteString();
		// An empty signature string is rejected rather than read as zero.
		if (byteString.length == 0) {
			throw new IOException("invalid signature");
		}
		if (sshKey.available() != 0) {
			throw new IOException("padding!");
		}
		return createRsaSignature(new BigNumber(1, byteString));
	}
	
	/**
	 * Writes "ssh-rsa" and then the signature bytes as a length-prefixed string.
	 */
	public static byte[] encodeRsaSignature(final SshKey sshKey) throws IOException {
		final PacketBuffer packetBuffer = new PacketBuffer(512);
		packetBuffer.putPrefixedBytes(ByteUtil.toAsciiBytes("ssh-rsa"));
		// The buffer is grown first whenever the signature bytes exceed the space left in it.
		final byte[] signature = sshKey.getSigS().toByteArray();
		if (packetBuffer.remaining() < signature.length) {
			packetBuffer.grow(signature.length);
		}
		// drop the sign byte
		if (signature.length > 1 && signature[0] == 0) {
			packetBuffer.putPrefixedBytes(signature, 1, signature.length - 1);
		}
		else {
			packetBuffer.putPrefixedBytes(signature, 0, signature.length);
		}
		return packetBuffer.toByteArray(packetBuffer.writePos);
	}
	
	/**
	 * Writes "ssh-rsa", then the public exponent and then the modulus as mpints, the order that
	 * decodeRsaPublicKey reads.
	 */
	public static byte[] encodeRsaPublicKey(final SshKey sshKey) throws IOException {
		final PacketBuffer packetBuffer = new PacketBuffer(512);
		packetBuffer.putPrefixedBytes(ByteUtil.toAsciiBytes("ssh-rsa"));
		final byte[] exponentBytes = sshKey.getPublicExponent().toByteArray();
		if (packetBuffer.remaining() < exponentBytes.length) {
			packetBuffer.grow(exponentBytes.length);
		}
		packetBuffer.writeMpi(exponentBytes);
		final byte[] modulusBytes = sshKey.getModulus().toByteArray();
		if (packetBuffer.remaining() < modulusBytes.length) {
			packetBuffer.grow(modulusBytes.length);
		}
		packetBuffer.writeMpi(modulusBytes);
		return packetBuffer.toByteArray(packetBuffer.writePos);
	}
	
	/**
	 * Parses an "ssh-rsa" public key blob: the name, then the exponent and the modulus as mpints,
	 * with nothing left over. A wrong name throws IllegalArgumentException, while truncated or
	 * trailing data throws IOException.
	 */
	public static SshKey decodeRsaPublicKey(final byte[] buffer) throws IOException {
		final SshKey sshKey = new SshKey();
		sshKey.setBuffer(buffer);
		if (!sshKey.readAsciiString().equals("ssh-rsa")) {
			throw new IllegalArgumentException("illegal public key");
		}
		final BigNumber exponent = sshKey.readMpi();
		final BigNumber modulus = sshKey.readMpi();
		if (sshKey.available() != 0) {
			throw new IOException("padding!");
		}
		return createRsaPublicKey(exponent, modulus);
	}
	
	public BigNumber getPrivateExponent() {
		return privateExponent;
	}
	
	public BigNumber getPublicExponent() {
		return publicExponent;
	}
	
	public BigNumber getGenerator() {
		return g;
	}
	
	public BigNumber getModulus() {
		return modulus;
	}
	
	public BigNumber getP() {
		return p;
	}
	
	public BigNumber getQ() {
		return q;
	}
	
	public BigNumber getX() {
		return x;
	}
	
	public BigNumber getY() {
		return y;
	}
	
	public BigNumber getSigR() {
		return sigR;
	}
	
	public BigNumber getSigS() {
		return sigS;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(final String name) {
		this.name = name;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(final String comment) {
		this.comment = comment;
	}
	
	/**
	 * Points the DER cursor at the given array, which readPem uses to drop its reference to
	 * decoded key bytes.
	 */
	private void clearInput(final byte[] array) {
		this.loadInput(array);
	}
	
	/**
	 * Limits the DER cursor to length bytes starting at offset; reads past that slice fail with
	 * EOF even if the array is longer.
	 */
	private void setInputSlice(final byte[] array, final int offset, final int length) {
		this.setInputRange(array, offset, length);
	}
	
	private void loadInput(final byte[] array) {
		this.setInputRange(array, 0, array.length);
	}
	
	/**
	 * Replaces the whole DER cursor state; the array is kept by reference, not copied.
	 */
	private void setInputRange(final byte[] inputBytes, final int inputPos, final int inputRemaining) {
		this.inputBytes = inputBytes;
		this.inputPos = inputPos;
		this.inputRemaining = inputRemaining;
	}
	
	/**
	 * Throws "EOF" once the slice is used up, so malformed DER ends in an IOException rather than
	 * an index error.
	 */
	private byte readByte() throws IOException {
		if (this.inputRemaining <= 0) {
			throw new IOException("EOF");
		}
		--this.inputRemaining;
		return this.inputBytes[this.inputPos++];
	}
	
	/**
	 * Reads n bytes into a new array and advances the cursor by n, or throws if fewer than n
	 * remain in the slice.
	 */
	private byte[] readBytes(final int n) throws IOException {
		if (n > this.inputRemaining) {
			throw new IOException("EOF");
		}
		final byte[] array = new byte[n];
		System.arraycopy(this.inputBytes, this.inputPos, array, 0, n);
		this.inputPos += n;
		this.inputRemaining -= n;
		return array;
	}
	
	/**
	 * Bytes left in the DER slice; callers use a zero result to insist that a structure was
	 * consumed exactly.
	 */
	private int remaining() {
		return this.inputRemaining;
	}
	
	// DER length: short form, or long form giving the number of length bytes; the indefinite form yields -1
	private int readLength() throws IOException {
		// Short form: a first byte below 0x80 is the length itself.
		int n = this.readByte() & 0xFF;
		if ((n & 0x80) == 0x0) {
			return n;
		}
		// Long form: the low 7 bits count the big-endian length bytes that follow; 0x82 0x01 0x00
		// gives 256.
		final int byteCount = n &= 0x7F;
		if (byteCount == 0) {
			return -1;
		}
		// More than 4 length bytes cannot fit an int. With exactly 4, a high first byte turns
		// negative, which the callers reject through their length < 0 check.
		if (byteCount > 4) {
			throw new IOException("invalid length");
		}
		n = 0;
		for (int i = byteCount; i > 0; --i) {
			n = (n << 8 | (this.readByte() & 0xFF));
		}
		return n;
	}
	
	/**
	 * Reads a DER INTEGER (tag 2); its content bytes go straight to the BigNumber byte-array
	 * constructor.
	 */
	private BigNumber readAsn1Integer() throws IOException {
		final int n = this.readByte() & 0xFF;
		if (n != 2) {
			throw new IOException("invalid type " + n);
		}
		final int length = this.readLength();
		// A length that runs past the slice, or the indefinite form's -1, is rejected before any
		// bytes are copied.
		if (length < 0 || length > this.remaining()) {
			throw new IOException("invalid length (" + length + ")");
		}
		return new BigNumber(this.readBytes(length));
	}
	
	/**
	 * Reads a DER SEQUENCE (tag 0x30) and returns its body as a new array; the cursor ends just
	 * after it.
	 */
	private byte[] readSequence() throws IOException {
		final int n = this.readByte() & 0xFF;
		if (n != 48) {
			throw new IOException("invalid type " + n);
		}
		final int length = this.readLength();
		if (length < 0 || length > this.remaining()) {
			throw new IOException("invalid length (" + length + ")");
		}
		return this.readBytes(length);
	}
	
	/**
	 * Reads a DER OCTET STRING (tag 4) and returns its content bytes.
	 */
	private byte[] readOctetString() throws IOException {
		final int n = this.readByte() & 0xFF;
		if (n != 4) {
			throw new IOException("invalid type " + n);
		}
		final int length = this.readLength();
		if (length < 0 || length > this.remaining()) {
			throw new IOException("invalid length (" + length + ")");
		}
		return this.readBytes(length);
	}
	
	/**
	 * Starts the wire cursor at the beginning of s, with its length as the limit.
	 */
	public void setBuffer(final byte[] s) {
		this.buffer = s;
		this.bufferPos = 0;
		this.bufferLimit = s.length;
	}
	
	/**
	 * Reads a 4-byte big-endian int; fewer than 4 bytes left throws "eof" before the cursor moves.
	 */
	public int readInt() throws IOException {
		if (this.bufferPos + 4 > this.bufferLimit) {
			throw new IOException("eof");
		}
		// Bytes 00 00 01 00 give 256.
		return ((this.buffer[this.bufferPos++] & 0xFF) << 24 | (this.buffer[this.bufferPos++] & 0xFF) << 16 | (this.buffer[this.bufferPos++] & 0xFF) << 8 | (this.buffer[this.bufferPos++] & 0xFF));
	}
	
	/**
	 * Reads a length-prefixed SSH mpint; a zero-length string is taken as zero.
	 */
	public BigNumber readMpi() throws IOException {
		final byte[] byteString = this.readByteString();
		BigNumber value;
		if (byteString.length == 0) {
			value = BigNumber.ZERO;
		}
		else {
			value = new BigNumber(byteString);
		}
		return value;
	}
	
	/**
	 * Reads an int length and then that many bytes as a new array, throwing if they would run past
	 * bufferLimit.
	 */
	public byte[] readByteString() throws IOException {
		final int length = this.readInt();
		if (length + this.bufferPos > this.bufferLimit) {
			throw new IOException("invalid string");
		}
		final byte[] array = new byte[length];
		System.arraycopy(this.buffer, this.bufferPos, array, 0, length);
		this.bufferPos += length;
		return array;
	}
	
	/**
	 * Same length check as readByteString, but the bytes are converted by ByteUtil.toAsciiString.
	 */
	public String readAsciiString() throws IOException {
		final int length = this.readInt();
		if (length + this.bufferPos > this.bufferLimit) {
			throw new IOException("invalid string");
		}
		final String value = ByteUtil.toAsciiString(this.buffer, this.bufferPos, length);
		this.bufferPos += length;
		return value;
	}
	
	/**
	 * Decoders check for zero here to reject trailing data after the last field.
	 */
	public int available() {
		return this.bufferLimit - this.bufferPos;
	}
}
