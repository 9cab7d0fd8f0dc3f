/**
 * Holds a retry count and an enabled flag, both set only by the constructors; the no-argument
 * constructor sets them to 3 and false.
 */
public class ConfigOptions implements OptionSet {
	private int retries;
	private boolean enabled;

	// small constructor
	public ConfigOptions(int count, boolean enableFlag) {
		retries = count;
		enabled = enableFlag;
	}

	public ConfigOptions() {
		this(3, false);
	}
}
