/**
 * Cipher base whose createEngine returns a new DefaultSignatureVerifier on each call.
 */
class EngineFactory extends BlockCipherBase {

	protected SignatureVerifier createEngine() {
		return new DefaultSignatureVerifier();

	}
}
