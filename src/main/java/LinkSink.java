/**
 * Marker for receivers of link events.
 */
public interface LinkSink {
}
