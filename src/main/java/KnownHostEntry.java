/**
 * One known host key: the host pattern (a comma separated list of names), the key type and the
 * public key blob as sent by the server.
 */
public class KnownHostEntry {

    /** Take the type from the key blob. */
    static final int TYPE_GUESS = 0;

    static final int TYPE_DSS = 1;

    static final int TYPE_RSA = 2;

    String host;

    int type;

    byte[] key;

    /**
     * A blob whose name does not start "ssh-d" or "ssh-r" is refused when the type is to be
     * guessed.
     */
    KnownHostEntry(String host, int type, byte[] key) throws BaseException {
        this.host = host;
        if (type == TYPE_GUESS) {
            // The blob starts with a 4-byte length and the type name, so byte 8 is the letter
            // after "ssh-".
            if (key.length > 8 && key[8] == 'd') {
                type = TYPE_DSS;
            } else if (key.length > 8 && key[8] == 'r') {
                type = TYPE_RSA;
            } else {
                throw new BaseException("invalid key type");
            }
        }
        // A type given explicitly is taken as is, without looking at the blob.
        this.type = type;
        this.key = key;
    }

    public String getHost() {
        return host;
    }

    public String getKeyType() {
        // Every type but DSS reads as RSA.
        return type == TYPE_DSS ? "ssh-dss" : "ssh-rsa";
    }

    public byte[] getKeyBlob() {
        return key;
    }

    /**
     * True when hostName equals one of the comma separated names of this entry.
     */
    boolean verify(String hostName) {
        int start = 0;
        int len = host.length();
        // When host is empty or ends in a comma, the empty name there is compared too.
        while (start <= len) {
            int end = host.indexOf(',', start);
            if (end < 0) {
                end = len;
            }
            if (host.substring(start, end).equals(hostName)) {
                return true;
            }
            start = end + 1;
        }
        return false;
    }

    public String toString() {
        return " " + getKeyType();
    }
}
