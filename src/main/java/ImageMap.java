import java.util.Hashtable;

/**
 * A client side image map: areas (Box to URL) and the link used when no area matches.
 */
class ImageMap {

    /**
     * Both fields start null until package code fills them in.
     */
    Hashtable areas;
    String defaultLink;
}
