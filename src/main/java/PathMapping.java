/*
 * Normalises a pair of real and public paths into one mapping, and turns an entry's public path
 * back into a file URL at the real location. The constructor fixes the formats that toFileUrl
 * relies on. The real path always ends in a slash. The public path is a single segment between
 * slashes, so cutting its length off the front of an entry path leaves the part below the mapping.
 */
import java.io.IOException;

/**
 * Maps a public path onto a real path.
 */
public class PathMapping {
    private static final Logger log = Logger.getLogger(PathMapping.class);
    private final String realPath;
    private final String publicPath;

    public PathMapping(String realPath, String publicPath) {
        if (realPath.startsWith("file:///")) {
            realPath = realPath.substring("file:///".length());
        }
        if (!realPath.endsWith("/")) {
            realPath = realPath + "/";
        }
        this.realPath = realPath;
        if (realPath == null || realPath.length() == 0) {
            throw new IllegalArgumentException();
        }
        String path;
        if (publicPath == null) {
            path = realPath;
        } else {
            path = publicPath;
        }
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        if (path.equals("/")) {
            path = "_/";
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        // a nested path is flattened into a single segment
        if (path.indexOf('/', 1) != path.length() - 1) {
            String flattened = path.substring(1, path.length() - 1).replace('/', '_');
            path = "/" + flattened + "/";
        }
        this.publicPath = path;
        if (log.isDebugEnabled()) {
            log.debug("after parsing: " + this.realPath + "|" + this.publicPath);
        }
    }

    public String getPublicPath() {
        return publicPath;
    }

    public String getRealPath() {
        return realPath;
    }

    /**
     * Builds the file URL of the real location of an entry.
     */
    public static String toFileUrl(FileSystemNode entry) throws IOException {
        if (entry.getName().equals("") && entry.getPath().equals("/")) {
            throw new IOException("Permission denied.");
        }
        String path = entry.getFactory().getFullPath(entry, true);
        if (entry.isDirectory() && !path.endsWith("/")) {
            path = path + "/";
        }
        PathMapping mapping = entry.getSource();
        String publicPath = mapping.getPublicPath();
        String realPath = mapping.getRealPath();
        if (log.isDebugEnabled()) {
            log.debug("path: " + path);
            log.debug("publicpath: " + publicPath);
            log.debug("realpath: " + realPath);
        }
        // The entry path must start with the public path. Public "/docs/" and path "/docs/a.txt"
        // give relative "a.txt", which is appended to the real path; a path shorter than the
        // public path makes substring throw.
        String relativePath = path.substring(publicPath.length());
        String fullPath = realPath + relativePath;
        UriPath uri = new UriPath(null, null, fullPath, null);
        return "file:///" + uri.toString();
    }
}
