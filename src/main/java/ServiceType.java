/**
 * Service (protocol) types and their names, as listed in the application's features.
 */
public class ServiceType {
    public static final int FTP = 0;
    public static final int SCP = 1;
    public static final int SFTP = 2;

    private static final String[] NAMES = { "FTP", "SCP", "SFTP" };

    private ServiceType() {
    }

    /**
     * Returns null for a type outside 0 to NAMES.length - 1.
     */
    public static String nameOf(int type) {
        if (type < 0 || type >= NAMES.length) {
            return null;
        }
        return NAMES[type];
    }
}
