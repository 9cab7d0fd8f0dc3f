/**
 * Contract for an engine that is initialized for signing or verifying, splits a signature into two
 * numbers, and verifies data against them.
 */
public interface SignatureVerifier {
	public void initialize(boolean forSigning, Callback state);

	public BigNumber[] splitBlocks(byte[] signature);

	public boolean verify(byte[] data, BigNumber first, BigNumber second);
}
