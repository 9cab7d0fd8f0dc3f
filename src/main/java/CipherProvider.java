/**
 * Builds a CipherSigner over an EncodedBlockCipher and RsaBlockCipher. transform gives it a
 * MemoryBuffer, calls init(true, key), feeds all the input and returns doFinal. createParams gives
 * it a Tls10Digest, calls init(false, key) and returns it without feeding any input.
 */
class CipherProvider implements Transform {
	public byte[] transform(AsymmetricKeyParameter key, byte[] input)
			throws AppException {
		Params cipher = new CipherSigner(
				new EncodedBlockCipher(new RsaBlockCipher()),
				new MemoryBuffer());
		cipher.init(true, key);
		cipher.update(input, 0, input.length);
		return cipher.doFinal();
	}

	public Params createParams(AsymmetricKeyParameter key) {
		Params cipher = new CipherSigner(
				new EncodedBlockCipher(new RsaBlockCipher()),
				new Tls10Digest());
		cipher.init(false, key);
		return cipher;
	}
}
