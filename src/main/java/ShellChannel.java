/**
 * Channel for an interactive shell, opened with the "session" channel type.
 */
public class ShellChannel extends Channel {

    ShellChannel() {
        // A shell has no SSH channel type of its own; it runs in a session channel.
        channelType = ByteUtil.toBytes("session");
    }
}
