/**
 * The profile of a host a session is opened for.
 */
public class HostProfile extends HostEntry {
}
