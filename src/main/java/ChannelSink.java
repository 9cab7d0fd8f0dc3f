/**
 * Declares a type that inherits Encodable and adds no members of its own.
 */
public interface ChannelSink extends Encodable
{
}
