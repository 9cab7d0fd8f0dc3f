/**
 * A host the licence or a session refers to; HostProfile is the full form.
 */
public class HostEntry {
}
