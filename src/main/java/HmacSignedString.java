/**
 * A known-hosts entry whose host may be stored hashed as "|1|salt|hash",
 * salt and hash being base64 encoded and 20 bytes long. Matching then
 * recomputes the keyed hash of the given host and compares it.
 */
class HmacSignedString extends KnownHostEntry {
	/**
	 * True only when both decoded values are exactly 20 bytes long.
	 */
	private boolean hmacEnabled;
	private final KnownHostsStore owner;
	byte[] secretKey;
	byte[] verificationKey;
	
	HmacSignedString(KnownHostsStore owner, String line, int flags, byte[] sigbuf) throws BaseException {
		super(line, flags, sigbuf);
		this.owner = owner;
		this.hmacEnabled = false;
		this.secretKey = null;
		this.verificationKey = null;
		final String marker = "|1|";
		// The '|' must come after at least one char, so the salt part is never empty.
		if(host.startsWith(marker) && host.substring(marker.length()).indexOf("|") > 0) {
			String rest = host.substring(marker.length());
			String secretKeyString = rest.substring(0, rest.indexOf("|"));
			// Splits at the first '|' only; the hash part keeps any further '|' chars.
			String verificationKeyString = rest.substring(rest.indexOf("|") + 1);
			secretKey = ByteUtil.decodeBase64(ByteUtil.toBytes(secretKeyString));
			verificationKey = ByteUtil.decodeBase64(ByteUtil.toBytes(verificationKeyString));
			// On a wrong length both values are dropped and verify falls back to super.verify.
			if(secretKey.length != 20 || verificationKey.length != 20) {
				secretKey = null;
				verificationKey = null;
				hmacEnabled = false;
			} else {
				hmacEnabled = true;
			}
		}
	}

	boolean verify(String hash) {
		if(!hmacEnabled) return super.verify(hash);
		final DataSink buf = KnownHostsStore.getHmac(owner);
		try {
			// The shared sink is locked so that writing salt and host and reading back the result
			// are not interleaved with other users of the same object.
			synchronized(buf) {
				byte[] line = secretKey;
				buf.write(line);
				byte[] hva = ByteUtil.toBytes(hash);
				buf.writeRange(hva, 0, hva.length);
				// The result array is sized from buf.size(), filled by writeAt, then compared with
				// the stored hash.
				byte[] challenge = new byte[buf.size()];
				buf.writeAt(challenge, 0);

				return ByteUtil.arrayEquals(verificationKey, challenge);
			}
		} catch(Exception e) {
			System.out.println(e);
			// Any exception is printed and counted as no match.
			return false;
		}
	}
	
	boolean isHmacEnabled() {
		return hmacEnabled;
	}
}
