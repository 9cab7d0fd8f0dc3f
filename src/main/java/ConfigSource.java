/**
 * Declares a single string-to-string transformation that each implementer supplies.
 */
public interface ConfigSource {

    public String transform(String str);
    
}
