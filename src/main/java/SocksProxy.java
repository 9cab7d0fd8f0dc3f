/*
 * Negotiates a SOCKS 4 or SOCKS 5 tunnel through a proxy to a remote host. The constructor reads
 * the proxy's host, port, user and password from the proxy configuration's bookmark, and the
 * target's host and port from the remote bookmark. connect then opens the raw connection through
 * the configuration and runs the handshake for the chosen type. Each handshake builds its outgoing
 * message in the shared buffer, sends it, and reads the proxy's reply byte by byte from the stream
 * fields. On success the same connection is returned, now carrying traffic to the remote host; on
 * failure it is closed.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Socks proxy negotiation
 */
public class SocksProxy {

    private static Logger log = Logger.getLogger(SocksProxy.class);
    /**
     * 0 selects SOCKS 4 and 1 selects SOCKS 5; connect rejects any other value.
     */
    private int proxyType = -1;
    private String remoteHost;
    private String proxyHost;
    private int remotePort;
    private int proxyPort;
    private String user;
    private String password;
    /**
     * The connection returned by config.createConnection in connect. The handshake methods read
     * and write through its streams, so connect must set it before they run.
     */
    private SecureConnection socket;
    private InputStream input;
    private OutputStream output;
    /**
     * Holds one outgoing message at a time. After each send it is reset, so the next message
     * starts empty.
     */
    private ByteBuilder buffer = new ByteBuilder(56, 56);

    private ConnectionFactory config = null;

    /**
     * Constructor for SocksProxy.
     */
    public SocksProxy(int type, Bookmark remote, ConnectionFactory proxyConfig, int portOverride) {
        proxyType = type;
        config = proxyConfig;
        this.proxyHost = config.getBookmark().getProperty(Bookmark.KEY_HOST);
        // Integer.parseInt throws NumberFormatException when the proxy bookmark's port is missing
        // or not numeric; this is not caught here. The same applies to the remote port below.
        proxyPort = Integer.parseInt(config.getBookmark().getProperty(
                        Bookmark.KEY_PORT));
        user = config.getBookmark().getProperty(Bookmark.KEY_USER);
        password = config.getBookmark().getProperty(Bookmark.KEY_PASSWORD);

        remoteHost = remote.getProperty(Bookmark.KEY_HOST);
        remotePort = (Integer.parseInt(remote.getProperty(Bookmark.KEY_PORT)));

        // A non-negative override replaces the bookmark's remote port, and a negative value keeps
        // it. For example, an override of 2222 sends 2222 even when the bookmark says 22.
        if(portOverride>=0){
            remotePort = portOverride;
        }

        /* protect info */
        if (user == null)
            user = "";
        // Empty strings stand in for null so that user.length() and ByteUtil.toBytes in the
        // handshakes work without null checks.
        if (password == null)
            password = "";
    }

    /**
     * Connect through a Socks 4 connection. Host names are sent after the
     * user id with the placeholder address 0.0.0.1.
     * 
     * @throws IOException
     * @throws ConnectionException
     */
    private final void connectSocks4(UserPrompt prompt) throws ConnectionException,
                    IOException {
        // The streams are taken from the connection that connect has just created.
        input = socket.getInputStream();
        output = socket.getOutputStream();

        buffer.write(4); // version
        buffer.write(1); // connect

        // portH portL
        /* port high and low bytes */
        buffer.write((remotePort >> 8) & 0xFF);
        // The port goes out in big-endian order. For example, 8080 is sent as 31 (8080 >> 8)
        // followed by 144 (8080 & 0xFF).
        buffer.write(remotePort & 0xFF);

        // Ip4
        /* check if we should use the address or hostname type */
        boolean ipv4Request = isIpv4Address(remoteHost);

        // Digits-and-dots hosts are sent as four address bytes; anything else is resolved by the
        // proxy from the name sent after the user id.
        if (ipv4Request) {
            // The digits-and-dots test only chooses the request form. Stricter validation happens
            // here, and failure stops the handshake with message 95 before anything is sent.
            if (!ByteUtil.isValidIpv4(remoteHost)) {
                log.error("Invalid host: " + remoteHost);
                throw new ConnectionException(Messages.getInstance().getMessage(
                                95), true);
            }

            String[] parts = ByteUtil.split(remoteHost, '.');

            for (int i = 0; i < parts.length; i++)
                buffer.write(Integer.parseInt(parts[i]));

        } else {
            buffer.write(0);
            buffer.write(0);
            buffer.write(0);
            // With a name request, the address bytes 0, 0, 0 and a non-zero last byte tell the
            // proxy that a host name follows the user id.
            buffer.write(1); // invalid ip
        }

        // userid
        byte[] usrBin = ByteUtil.toBytes(user);
        buffer.write(usrBin);
        // The user id ends with a zero byte, which may come right after the port and address when
        // user is empty.
        buffer.write(0x00); // terminate

        // Use host as name if name-request
        if (!ipv4Request) {
            byte[] binHost = ByteUtil.toBytes(remoteHost);
            buffer.write(binHost);
            buffer.write(0x00); // terminate
        }

        // The whole request is sent at once, and the buffer is then cleared for later use.
        output.write(buffer.getBytes(), 0, buffer.length());
        output.flush();
        buffer.reset();

        // The first reply byte is read only to detect a closed connection; its value is not
        // checked.
        if (input.read() == -1) {
            log.error("socks connection closed");
            throw new ConnectionException(Messages.getInstance().getMessage(
                            196), proxyHost);
        }
        int reply = input.read();
        if (reply == -1) {
            log.error("socks connection closed");
            throw new ConnectionException(Messages.getInstance().getMessage(
                            196), proxyHost);
        }

        // 90 means granted. 91, 92 and 93 are the protocol's refusal codes, each turned into an
        // IOException that connect wraps.
        switch (reply) {
        case 90:
            // request ok!
            // packet contains: 2 and 4 byte - don't care
            input.read();
            // Skips the remaining six reply bytes, two of port and four of address, so the stream
            // is positioned at the first byte of tunnelled data.
            input.read();
            input.read();
            input.read();
            input.read();
            input.read();
            // address ignored

            return;

        case 91:
            // request rejected or failed
            throw (new IOException("request rejected or failed"));

        case 92:
            // request rejected becasue SOCKS server cannot connect to identd on
            // the client
            throw (new IOException(
                            "request rejected becasue SOCKS server cannot connect to identd on the client"));

        case 93:
            // request rejected because the client program and identd report
            // different user-ids
            throw (new IOException(
                            "request rejected because the client program and identd report different user-ids"));

        default:
            // Unknown reply
            throw (new IOException("unexpected reply: " + reply));
        }

    }

    /**
     * Connect through Socks 5.
     * 
     * @param prompt
     * @throws ConnectionException
     * @throws IOException
     */
    private final void connectSocks5(UserPrompt prompt)
                    throws ConnectionException, IOException {
        input = socket.getInputStream();
        output = socket.getOutputStream();

        // The greeting lists the offered methods: only "no authentication" (0x00) when there is no
        // user, or also user name and password (0x02) when a user is set.
        buffer.write(0x05);
        /* offer user name / password authentication when a user is set */
        if (user.length() > 0) {
            buffer.write(0x02); // no. of auth types
            buffer.write(0x00); // no auth
            buffer.write(0x02);
        } else {
            buffer.write(0x01); // no. of auth types
            buffer.write(0x00); // no auth
        }
        output.write(buffer.getBytes(), 0, buffer.length());
        output.flush();
        buffer.reset();

        // The proxy answers with two bytes, its version and the method it chose.
        int version = input.read();
        if (version == -1) {
            log.error("socks connection closed");
            throw new ConnectionException(Messages.getInstance().getMessage(
                            196), proxyHost);
        }
        /* confirm we're having version 5 */
        if (version != 0x05)
            throw new ConnectionException(Messages.getInstance().getMessage(
                            192), "Invalid SOCKS version: " + version);

        int auth = input.read();
        if (auth == -1) {
            log.error("socks connection closed");
            throw new ConnectionException(Messages.getInstance().getMessage(
                            196), proxyHost);
        }

        if (log.isDebugEnabled())
            log.debug("auth: " + auth);
        /* clear the buffer before the next message */
        buffer.reset();

        /* check if host refuses all auth methods */
        if (auth == 0xFF) {
            log.error("All auth methods refused by proxy!");
            throw new ConnectionException(Messages.getInstance().getMessage(
                            193), proxyHost, true);
        } else if (auth == 0x02) {
            /* user name and password authentication sent by host */
            buffer.write(0x01); // Version

            // Write username
            byte[] byte_user = ByteUtil.toBytes(user);
            // The user name is sent as a one-byte length followed by its bytes; the password
            // follows in the same form. For example, user "bob" adds 3, 'b', 'o', 'b'.
            buffer.write(byte_user.length);
            buffer.write(byte_user);

            // Write password
            byte[] byte_pass = ByteUtil.toBytes(password);
            buffer.write(byte_pass.length);
            buffer.write(byte_pass);

            output.write(buffer.getBytes(), 0, buffer.length());
            output.flush();
            buffer.reset();

            // The first byte of the sub-negotiation reply is its version, which is read only to
            // detect a closed connection.
            if (input.read() == -1) {
                log.error("socks connection closed");
                throw new ConnectionException(Messages.getInstance()
                                .getMessage(196), proxyHost);
            }
            int status = input.read();
            if (status == -1) {
                log.error("socks connection closed");
                throw new ConnectionException(Messages.getInstance()
                                .getMessage(196), proxyHost);
            }

            if (log.isDebugEnabled())
                log.debug("status: " + status);
            // Any status other than 0 means the proxy rejected the credentials, reported with
            // message 197.
            if (status != 0) {
                log.error("Access denied on Socks5 server for: " + user);
                throw new ConnectionException(Messages.getInstance()
                                .getMessage(197), user + " on " + proxyHost,
                                true);
            }
        }
        buffer.reset();

        // The connect request is version 5, command 1 (connect), a zero reserved byte, then an
        // address type of 0x01 for IPv4 or 0x03 for a domain name.
        buffer.write(0x05); // Version
        buffer.write(0x01); // Connect
        buffer.write(0x00); // Reserved

        /* check if we should use the address or hostname type */
        boolean ipv4Request = isIpv4Address(remoteHost);

        if (ipv4Request)
            buffer.write(0x01);
        else
            buffer.write(0x03);

        if (ipv4Request) {
            // As in SOCKS 4, hosts made only of digits and dots must also pass isValidIpv4, or the
            // handshake stops with message 95.
            if (!ByteUtil.isValidIpv4(remoteHost)) {
                log.error("Invalid host: " + remoteHost);
                throw new ConnectionException(Messages.getInstance().getMessage(
                                95), true);
            }

            String[] parts = ByteUtil.split(remoteHost, '.');

            for (int i = 0; i < parts.length; i++)
                buffer.write(Integer.parseInt(parts[i]));

        } else {
            byte[] binHost = ByteUtil.toBytes(remoteHost);

            // A domain name is sent as a one-byte length followed by its bytes.
            buffer.write(binHost.length);
            buffer.write(binHost);
        }

        // The port follows the address in big-endian order, as in SOCKS 4.
        buffer.write((remotePort >> 8) & 0xFF);
        buffer.write(remotePort & 0xFF);

        output.write(buffer.getBytes(), 0, buffer.length());
        output.flush();

        // The first byte of the reply is the version, read only to detect a closed connection; the
        // second is the status code checked below.
        if (input.read() == -1) {
            log.error("socks connection closed");
            throw new ConnectionException(Messages.getInstance().getMessage(
                            196), proxyHost);
        }
        int reply = input.read();

        if (reply == -1) {
            log.error("socks connection closed");
            throw new ConnectionException(Messages.getInstance().getMessage(
                            196), proxyHost);
        }

        // 0x00 means the tunnel is open. Codes 0x01 to 0x08 are the protocol's standard failures,
        // and each one becomes a ConnectionException with its own text.
        switch (reply) {
        case 0x00:
            // Connected !!
            if (log.isDebugEnabled())
                log.debug("reply: " + reply);
            /* clear reserved field */
            if (input.read() == -1) {
                log.error("socks connection closed");
                throw new ConnectionException(Messages.getInstance()
                                .getMessage(196), proxyHost);
            }
            int addressType = input.read();
            if (addressType == -1) {
                log.error("socks connection closed");
                throw new ConnectionException(Messages.getInstance()
                                .getMessage(196), proxyHost);
            }
            if (log.isDebugEnabled())
                log.debug("addresstype: " + addressType);
            // For address type 1 (IPv4), four bytes are skipped; for type 4 (IPv6), sixteen bytes
            // are skipped.
            if (addressType == 1 || addressType == 4) {
                /* ipv4 address - 4 bytes, ipv6 address - 16 bytes */
                input.read();
                input.read();
                input.read();
                input.read();
                if (addressType == 4) {
                    input.read();
                    input.read();
                    input.read();
                    input.read();
                    input.read();
                    input.read();
                    input.read();
                    input.read();
                    input.read();
                    input.read();
                    input.read();
                    input.read();
                }
            }
            input.read();
            // Skips the two-byte bound port, so later reads return tunnelled data.
            input.read(); // 2bytes - port
            return;

        case 0x01:
            // General SOCKS server failure
            throw new ConnectionException(Messages.getInstance().getMessage(
                            192), "General socks failure");

        case 0x02:
            // Connection not allowed by rule set
            throw new ConnectionException(Messages.getInstance().getMessage(
                            192), "Connection not allowed by ruleset");

        case 0x03:
            // Network unreachable
            throw new ConnectionException(Messages.getInstance().getMessage(
                            192), "Network unreachable");

        case 0x04:
            // Host unreachable
            throw new ConnectionException(Messages.getInstance().getMessage(
                            192), "Host unreachable");

        case 0x05:
            // Connection refused
            throw new ConnectionException(Messages.getInstance().getMessage(
                            192), "Connection refused");

        case 0x06:
            // TTL expired
            throw new ConnectionException(Messages.getInstance().getMessage(
                            192), "TTL expired");

        case 0x07:
            // Command not supported
            throw new ConnectionException(Messages.getInstance().getMessage(
                            192), "Command not supported");

        case 0x08:
            // Address type not supported
            throw new ConnectionException(Messages.getInstance().getMessage(
                            192), "Address type not supported");

        default:
            // Unknown reply
            throw new ConnectionException(Messages.getInstance().getMessage(
                            192), "Unknown exception: " + reply);
        }
    }

    /**
     * Establish connection to the host.
     * @param prompt 
     * 
     */
    public SecureConnection connect(UserPrompt prompt) throws ConnectionException {
        // The raw connection to the proxy is opened first; if this throws, there is nothing to
        // close.
        socket = config.createConnection(prompt);

        try {
            // 0 runs the SOCKS 4 handshake, 1 runs SOCKS 5, and any other type fails with message
            // 193.
            if (proxyType == 0) { // SOCKS 4
                connectSocks4(prompt);
            } else if (proxyType == 1) { // SOCKS 5
                connectSocks5(prompt);
            } else {
                log.error("invalid proxy type");
                throw new ConnectionException(Messages.getInstance().getMessage(
                                193), proxyHost);
            }
        } catch (ConnectionException e) {
            log.errorCause("Connecting to proxy failed: " + proxyHost + ":"
                            + proxyPort, e);
            // On any failure the connection is closed before the error is rethrown, wrapped with
            // message 242 and the proxy host. The same happens in the two handlers below for other
            // exceptions and for Errors.
            socket.close();

            throw new ConnectionException(
                            Messages.getInstance().getMessage(242), proxyHost,
                            e);
        } catch (Exception e) {
            log.errorCause("Connecting to proxy failed: " + proxyHost + ":"
                            + proxyPort, e);
            socket.close();

            throw new ConnectionException(
                            Messages.getInstance().getMessage(242), proxyHost,
                            e);
        } catch (Error e) {
            log.errorCause("Connecting to proxy failed: " + proxyHost + ":"
                            + proxyPort, e);
            socket.close();

            throw new ConnectionException(
                            Messages.getInstance().getMessage(242), proxyHost,
                            e);
        }
        // Returns the same connection object created above, now tunnelled to the remote host.
        return socket;
    }

    /**
     * Check for ipv4 address format.
     * 
     * @param host
     * @return true if the host contains only digits and dots
     */
    private boolean isIpv4Address(String host) {
        boolean ipv4Request = true;

        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);

            switch (c) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '.':
                break;

            default:
                ipv4Request = false;
            }
        }

        return ipv4Request;
    }

}
