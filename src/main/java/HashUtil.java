/**
 * Helpers for writing equals and hashCode methods.
 */
public class HashUtil {

    /**
     * Combines a hash code with an additional value. Sample implementation below:
     * 
     * <pre>
     * public int hashCode() {
     *      int result = shape.hashCode();
     *      result = HashUtil.combine(result, color);
     *      result = HashUtil.combine(result, filled);
     *      return result;
     * }
     * </pre>
     * 
     * @param result current hash
     * @param code additional value to combine
     * @return new hash code
     */
    public static int combine(int result, int code) {
        // Multiplying by 37 makes the order of combined values matter, and overflow wraps silently
        // in int arithmetic. Example: combine(1, 2) is 1 * 37 + 2 = 39.
        return result * 37 + code;
    }

    /**
     * Combines a hash code with the hash code of an object; null counts as 0.
     * 
     * @param result
     *                current hash code
     * @param object
     *                additional value to combine
     * @return new hash code
     */
    public static int combine(int result, Object object) {
        return combine(result, (object != null ? object.hashCode() : 0));
    }

    /**
     * Null-safe equality check.
     */
    public static boolean equalObjects(Object o1, Object o2) {
        // Two nulls are equal; a null and a non-null value never are.
        return o1 == null ? o2 == null : o1.equals(o2);
    }
}
