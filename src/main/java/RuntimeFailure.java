/**
 * Unchecked failure carrying a message.
 */
public class RuntimeFailure extends RuntimeException {
   
    public RuntimeFailure(String msg) {
        super(msg);
    }
}
