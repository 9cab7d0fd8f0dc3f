/**
 * Something that derives byte values on request. Adds no members.
 */
public interface ByteSource {
}
