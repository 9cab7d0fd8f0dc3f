/**
 * A ByteSink that also reports a count through getCount.
 */
public interface Countable extends ByteSink {
	int getCount();
}
