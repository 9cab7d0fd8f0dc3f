/**
* Public interface for key specific transform functions.
*/
interface Transform {

    /**
     * Applies the key to data; failures surface as AppException.
     */
    byte[] transform(AsymmetricKeyParameter key, byte[] data) throws AppException;

    Params createParams(AsymmetricKeyParameter key);

}
