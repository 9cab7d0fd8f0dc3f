/**
 * Keeps a key, an IV and an input, each set as a byte array and wrapped in a BigNumber. The
 * CipherParams (key, IV, null, 160) are built on first use, so setKey and setIv must come before
 * either getter. getPrimaryBytes runs an Agreement once, starts the engine with the resulting
 * secret, and caches the key's bytes. getSecondaryBytes runs the input through that engine and
 * caches the result, so initEngine and then getPrimaryBytes must run first.
 */
public class PayloadEncoder implements ByteSource {
	private BigNumber keyBytes, ivBytes;

	private BigNumber primary;

	private byte[] primaryBytes;

	private BigNumber input, secondary;

	private byte[] secondaryBytes;

	private CipherEngine engine;

	private CipherParams params = null;

	public void initEngine() {
		engine = new CipherEngine();
	}

	public byte[] getPrimaryBytes() {
		if (primary == null) {
			
			CipherRequest request = new CipherRequest(SettingsStore.app.getConfig(), getParams());
			Agreement builder = new Agreement();
			builder.setKeyParams(request);
			long start = System.currentTimeMillis();
			AgreementResult result = builder.generate();

			KeyParametersHolder holder = (KeyParametersHolder) result.getKey();
			CipherState state = result.getSecret();

			engine.init(state);

			primary = holder.getKey();

			primaryBytes = primary.toByteArray();

		}

		return primaryBytes;
	}

	public byte[] getSecondaryBytes() {
		if (secondary == null) {

			KeyParametersHolder holder = new KeyParametersHolder(input, getParams());

			secondary = engine.process(holder);

			secondaryBytes = secondary.toByteArray();
		}

		return secondaryBytes;
	}

	public void setKey(byte[] key) {
		storeKey(new BigNumber(key));
	}

	public void setIv(byte[] init) {
		storeIv(new BigNumber(init));
	}

	public void setInput(byte[] data) {
		storeInput(new BigNumber(data));
	}

	private void storeKey(BigNumber key) {
		this.keyBytes = key;
	}

	private void storeIv(BigNumber init) {
		this.ivBytes = init;
	}

	private void storeInput(BigNumber bigNumber) {
		input = bigNumber;
	}

	private CipherParams getParams() {
		if (params == null) {
			params = new CipherParams(keyBytes, ivBytes, null, 160);
		}

		return params;
	}
}
