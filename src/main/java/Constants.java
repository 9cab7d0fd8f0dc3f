/**
 * Control characters used by the line and terminal code.
 */
public class Constants {

    /**
     * ASCII codes kept as bytes. All are below 128, so none reads back as negative.
     */
    public static final byte BS = 8;

    public static final byte NL = 10;

    public static final byte CR = 13;

    public static final byte DEL = 127;
}
