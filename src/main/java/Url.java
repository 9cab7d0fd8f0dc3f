/**
 * Splits a URL string into scheme, host and directory path, and resolves references against these
 * parts. setUrl first resolves its argument against the current parts, then recomputes them. The
 * path runs up to the last slash, the scheme up to and including the colon before "://", and the
 * host is everything before the first slash after that, so the host includes the scheme. The
 * three-argument constructor loads the base first, so the reference that follows resolves against
 * it.
 */
public class Url {
  public static int TYPE_UNKNOWN = 0;

  public static int TYPE_RELATIVE = 1;

  public static int TYPE_ABSOLUTE = 2;

  private boolean strictSyntax;

  private String path;

  private String host;

  private String scheme;

  private String base;

  private String url;

  private String charset = "ISO-8859-1";

  private int type = TYPE_UNKNOWN;

  Url(String url) {
    setUrl(url);
  }

  Url(String url, int type) {
    setUrl(url);
    this.type = type;
  }

  Url(String aUrl, String baseUrl, boolean mustBeAbsolute) {
    this.base = baseUrl;
    this.strictSyntax = mustBeAbsolute;
    if (baseUrl != null) {
      setUrl(baseUrl);
    }
    setUrl(aUrl);
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = resolve(url);

    int n = this.url.lastIndexOf('/');
    if (n == -1) {
      setPath("");
      host = "";
      scheme = "";
    } else {
      setPath(this.url.substring(0, n + 1));

      n = this.url.indexOf("://");
      if (n != -1) {
        scheme = this.url.substring(0, n + 1);
      }

      n = this.url.indexOf('/', n + 3);
      if (n != -1) {
        host = this.url.substring(0, n);
      } else {
        host = this.url;
        if (scheme.startsWith("file") == false) {
          setPath(this.url + "/");
        }
      }
    }
  }

  public String getBase() {
    return base;
  }

  public String getCharset() {
    return charset;
  }

  public void setCharset(String charSet) {
    this.charset = charSet;
  }

  static boolean hasScheme(String url) {
    // Only the first ten characters are searched for "://", so "://" appearing later, such as in a
    // query, doesn't count as a scheme.
    String start = url.substring(0, Math.min(10, url.length()));
    return start.indexOf("://") != -1;
  }

  /********************************************************************************************
   * resolves a reference against the current path, host and scheme.
   */
  String resolve(String ref) {
    if (ref == null) {
      return url;
    }
    if (hasScheme(ref)) {
      return ref;
    }
    // A reference starting with "//" keeps only the current scheme and names a new host.
    if (ref.startsWith("//")) {
      return scheme + ref;
    }
    if (ref.startsWith("/")) {
      return host + ref;
    }
    if (ref.startsWith(".")) {
      int parentCount = 0;
      while ((ref.length() > 0) && (ref.charAt(0) == '.')) {
        if (ref.startsWith("./")) {
          ref = ref.substring(2);
        } else if (ref.startsWith("../")) {
          ref = ref.substring(3);
          parentCount++;
        } else if (ref.equals("..")) {
          ref = "";
          parentCount++;
        } else {
          ref = "";
        }
      }
      String path = getPath().substring(host.length() + 1);
      while ((parentCount > 0) && (path.length() > 0)) {
        parentCount--;
        String pck = path.substring(0, path.length() - 1);
        int n = pck.lastIndexOf('/');
        if (n == -1) {
          path = "";
        } else {
          path = pck.substring(0, n + 1);
        }
      }
      return host + '/' + path + ref;
    }
    return getPath() + ref;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }
}
