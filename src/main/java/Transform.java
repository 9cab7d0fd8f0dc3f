/**
* Public interface for key specific transform functions.
*/
interface Transform {

    byte[] transform(AsymmetricKey key, byte[] data) throws AppException;

    Params createParams(AsymmetricKey key);

}
