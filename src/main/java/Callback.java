/**
 * Parameters handed to a cipher's init (keys, IVs, key pairs). No members.
 */
public interface Callback {
}
