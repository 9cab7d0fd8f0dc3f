/**
 * Channel for the sftp subsystem, opened with the "session" channel type.
 */
public class SftpChannel extends Channel {

    SftpChannel() {
        channelType = ByteUtil.toBytes("session");
    }
}
