/**
 * A listener registered on a list component; a browser tab moves its list listeners over when it
 * rebuilds its file list.
 */
public interface ListListener {
}
