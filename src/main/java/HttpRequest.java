/*
 * Holds one HTTP/1.1 request bound to a connection and writes it through writeRequestLine,
 * writeHeaders and writeBody. The request line carries an absolute URI when the connection uses a
 * proxy, the bare authority for CONNECT, and otherwise path and query, with the path defaulting to
 * '/'. writeHeaders writes each header, ends with an empty line, and records chunked transfer
 * encoding in a field that writeBody then uses to frame a byte-array or stream body.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpRequest
{
    private static final Logger LOG = Logger.getLogger(HttpRequest.class);

    private String method;
    private HttpConnection connection;
    private String path;
    private String query;

    /**
     * Stays false until writeHeaders sees a chunked Transfer-Encoding header; writeBody reads it,
     * so the headers must be written before the body.
     */
    private boolean chunked = false;

    // either byte[] or InputStream
    private Object body;

    private Headers headers = new Headers();
    private String authority = null;

    public HttpRequest(String method, HttpConnection connection)
    {
        this.method = method;
        this.connection = connection;
    }


    public HttpConnection getConnection()
    {
        return connection;
    }


    /**
     * @param  schemeAuthority      target written for CONNECT requests
     */
    public void setAuthority(String schemeAuthority)
    {
        this.authority = schemeAuthority;
    }


    public boolean expectsContinue()
    {
        return ((headers.getHeader("expect") != null) &&
            headers.getHeader("expect").equals("100-continue"));
    }


    public Object getBody()
    {
        return body;
    }


    public String getQuery()
    {
        return query;
    }


    public String getPath()
    {
        return path;
    }


    public void setPath(String path)
    {
        this.path = path;
    }


    public String getMethod()
    {
        return method;
    }


    public void setHeader(String name, String value)
    {
        headers.setHeader(name, value);
    }


    /**
     * A null body writes nothing; a byte array goes out in one piece, or as one chunk plus the
     * closing chunk; a stream is copied in 512-byte reads.
     */
    protected void writeBody(OutputStream out, UserPrompt monitor)
        throws IOException, ConnectionException
    {
        if (body == null)
        {
            return;
        }

        if (body instanceof InputStream)
        {
            InputStream in = (InputStream) body;
            byte[] tmp = new byte[512];

            int r = in.read(tmp);

            // Loops until read returns -1; each pass lets the monitor cancel and show activity
            // before the bytes are written.
            while (r >= 0)
            {
                monitor.checkCancelled();
                monitor.showBusy();

                if (chunked)
                {
                    // Each chunk is flushed right away, so it reaches the connection as soon as it
                    // is read.
                    writeChunk(out, tmp, 0, r);
                    out.flush();
                }
                else
                {
                    out.write(tmp, 0, r);
                }

                r = in.read(tmp);
            }

            if (chunked)
            {
                // closing chunk
                writeChunk(out, null, 0, 0);
                out.flush();
            }

            // The stream is closed after a full copy, so a stream body can be sent only once.
            in.close();
        }
        else
        {
            if (chunked)
            {
                writeChunk(out, (byte[]) body, 0, ((byte[]) body).length);
                writeChunk(out, null, 0, 0);
                out.flush();
            }
            else
            {
                out.write((byte[]) body, 0, ((byte[]) body).length);
            }
        }
    }


    public Headers getHeaders()
    {
        return headers;
    }


    /**
     * @param  charset  charset used to encode header names and values
     */
    protected void writeHeaders(OutputStream out, String charset)
        throws IOException
    {
        String[] names = headers.getHeaderNames();

        for (int i = 0; i < names.length; i++)
        {
            String name = names[i];
            String value = headers.getHeader(name);

            // "Connection: keep-alive" is not sent on proxied connections
            if (connection.usesProxy() &&
                   name.equalsIgnoreCase("connection") &&
                   value.equalsIgnoreCase("keep-alive"))
            {
                continue;
            }

            out.write(name.getBytes(charset));
            out.write(':');
            out.write(' ');
            out.write(value.getBytes(charset));
            out.write(13);
            out.write(10);

            if (LOG.isDebugEnabled())
            {
                // Credential headers are masked in the debug log, while their real values still go
                // on the wire.
                if (name.equalsIgnoreCase("authorization") ||
                   name.equalsIgnoreCase("proxy-authorization"))
                {
                    LOG.debug("> " + name + ": ****");
                }
                else
                {
                    LOG.debug("> " + name + ": " + value);
                }
            }

            // The comparison ignores case, so 'Transfer-Encoding: Chunked' also switches writeBody
            // to chunk framing.
            if (name.equalsIgnoreCase("Transfer-Encoding") &&
                value.equalsIgnoreCase("chunked"))
            {
                chunked = true;
            }
        }

        // end of headers marker
        out.write(HttpConnection.CRLF);
    }


    protected boolean isConnectMethod()
    {
        // A CONNECT request with no authority set counts as an ordinary request, so
        // writeRequestLine writes a path for it instead.
        return method.equals("CONNECT") && (authority != null);
    }


    /**
     * Writes the length in hex, CR LF, the data, then CR LF: a length of 26 gives '1a'; a length
     * of 0 writes no data and forms the closing chunk.
     */
    public void writeChunk(OutputStream out, byte[] value, int offset, int length)
        throws IOException
    {
        out.write(Integer.toHexString(length).getBytes());
        out.write(HttpConnection.CRLF);

        if (length > 0)
        {
            out.write(value, offset, length);
        }

        out.write(HttpConnection.CRLF);
    }


    protected void writeRequestLine(OutputStream out)
        throws IOException
    {
        StringBuffer b = new StringBuffer();
        b.append(method);
        b.append(" ");

        if (connection.usesProxy())
        {
            String scheme =
                connection.isSecure() ? "https" : "http";

            b.append(scheme);
            b.append("://");
            b.append(connection.getHost());

            boolean printPort = false;

            if (scheme.equals("http"))
            {
                if (connection.getPort() != 80)
                {
                    printPort = true;
                }
            }
            else if (scheme.equals("https"))
            {
                if (connection.getPort() != 443)
                {
                    printPort = true;
                }
            }

            // A port of -1, or the scheme's default (80 for http, 443 for https), is left out of
            // the URI.
            if ((connection.getPort() != -1) && printPort)
            {
                b.append(":");
                b.append(connection.getPort());
            }
        }
        else if (isConnectMethod())
        {
            // CONNECT requests carry only the authority
            b.append(authority);
        }

        if (!isConnectMethod())
        {
            if (path == null)
            {
                b.append("/");
            }
            else
            {
                if (!path.startsWith("/"))
                {
                    b.append("/");
                }

                b.append(path);
            }

            if (query != null)
            {
                // A query that already starts with '?' is appended as is; 'q=1' becomes '?q=1'.
                if (query.indexOf("?") != 0)
                {
                    b.append("?");
                }

                b.append(query);
            }
        }

        b.append(" HTTP/1.1");

        String requestLine = b.toString();

        // request lines carrying this marker are not logged
        if (LOG.isDebugEnabled() && (requestLine.indexOf("abc321dasfpp") < 0))
        {
            LOG.debug("> " + requestLine);
        }

        // The request line is always encoded as ISO-8859-1, whatever charset the headers use.
        out.write((requestLine + "\r\n").getBytes("ISO8859_1"));
    }


    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
     * checked-exception handling.
     */
    static Class loadClass(String v)
    {
        try
        {
            return Class.forName(v);
        }
        catch (ClassNotFoundException x)
        {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
