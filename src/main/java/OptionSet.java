/**
 * Marker of a set of options (see ConfigOptions).
 */
public interface OptionSet {
}
