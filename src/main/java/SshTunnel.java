/**
 * Keeps one SSH session over a socket from the connection factory. connect sets the connected flag
 * first, builds the transport on demand, configures user, host and port from the bookmark, opens
 * the socket, then connects the session with a timeout from a stored setting. If disconnect clears
 * the flag while the socket opens, connect returns quietly; other exceptions disconnect and become
 * ConnectionException. disconnect closes the session, waits 300 ms, closes the socket and drops
 * session and transport for the next connect to rebuild. Channel methods reconnect whenever the
 * flag or session is down, then open an sftp, shell or direct-tcpip channel.
 */
public class SshTunnel
{
    private static Logger LOG = Logger.getLogger(SshTunnel.class);
    private Bookmark config = null;
    private volatile boolean connected = false;

    private volatile SshSession session = null;
    private SshConfig transport = null;
    private SecureConnection tunnelSocket = null;
    private ConnectionFactory connector = null;

    private void reset()
    {
    }


    private void ensureTransport(UserPrompt monitor)
    {
        if (transport == null)
        {
            if (LOG.isDebugEnabled())
            {
                reset();

                if (LOG.isDebugEnabled())
                {
                    LOG.debug("new connect");
                }

                if (LOG.isDebugEnabled())
                {
                    LOG.debug("host: " + config.getProperty(Bookmark.KEY_HOST));
                }

                if (LOG.isDebugEnabled())
                {
                    LOG.debug("port: " + config.getProperty(Bookmark.KEY_PORT));
                }
            }

            transport = new SshConfig(
                    monitor, config, ((SshContext) SettingsStore.app.getSshContext()).getSettings());
        }
    }


    public SshTunnel(Bookmark config, ConnectionFactory connector)
    {
        this.config = config;
        this.connector = connector;
    }


    public void connect(UserPrompt monitor)
        throws ConnectionException
    {
        if (connected)
        {
            throw new ConnectionException(
                Messages.getInstance().getText(192), "tunnel already connected");
        }

        connected = true;

        ensureTransport(monitor);

        try
        {
            session = new SshSession(
                    transport);
            session.setUserName(config.getProperty(Bookmark.KEY_USER));
            session.setHost(config.getProperty(Bookmark.KEY_HOST));
            session.setPort(Integer.parseInt(
                        config.getProperty(Bookmark.KEY_PORT)));

            session.setConfig(config);

            tunnelSocket = connector.createConnection(monitor);

            // the tunnel may have been disconnected meanwhile
            if (!connected)
            {
                return;
            }

            session.connect(
                    tunnelSocket.getInputStream(),
                    tunnelSocket.getOutputStream(), monitor,
                    ((Integer)
                     SettingsStore.getValue("_65")).intValue());

            if (!session.isConnected())
            {
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("connect failed, session not connected");
                }

                throw new ConnectionException(
                    Messages.getInstance().getText(242));
            }
        }
        catch (ConnectionException e)
        {
            disconnect();
            throw e;
        }
        catch (Exception e)
        {
            if (connected)
            {
                disconnect();

                throw new ConnectionException(
                    Messages.getInstance().getText(242), e);
            }
            else
            {
                if (LOG.isDebugEnabled())
                {
                    LOG.debugCause("exception, might be expected: ", e);
                }

                throw new ConnectionException(
                    Messages.getInstance().getText(242),
                    Messages.getInstance().getText(221));
            }

        }

    }


    protected SshSession getSession()
    {
        return session;
    }


    /**
     * @return  the session's local port, or 0 without a session
     */
    public int getLocalPort()
    {
        if (session == null)
        {
            return 0;
        }

        return session.getLocalPort();
    }


    public void disconnect()
    {
        if (!connected)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("already disconnected");
            }

            return;
        }

        connected = false;

        try
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("disconnecting ssh session");
            }

            session.disconnect();
        }
        catch (Exception e)
        {
            LOG.errorCause("problem closing socket", e);
        }
        finally
        {
            try { Thread.sleep(300); } catch (Exception ex) {}

            if (tunnelSocket != null)
            {
                tunnelSocket.close();
                tunnelSocket = null;
            }

            connected = false;

            session = null;

            transport = null;
        }

    }


    public SftpChannel openSftp(UserPrompt monitor)
        throws ConnectionException
    {
        if (!connected || (session == null) || !session.isConnected())
        {
            disconnect();
            connect(monitor);
        }

        try
        {
            return (SftpChannel) session.openChannel("sftp");
        }
        catch (Exception e)
        {
            LOG.error("failed to open sftp channel");

            throw new ConnectionException(Messages.getInstance().getText(242), e);
        }
    }


    public ShellChannel openShell(UserPrompt monitor)
        throws ConnectionException
    {
        if (!connected || (session == null) || !session.isConnected())
        {
            disconnect();
            connect(monitor);
        }

        try
        {
            return (ShellChannel) session.openChannel("shell");
        }
        catch (Exception e)
        {
            LOG.error("failed to open shell channel");
            throw new ConnectionException(Messages.getInstance().getText(242), e);
        }
    }


    public ForwardedConnection openDirectTcpip(UserPrompt monitor)
        throws ConnectionException
    {
        if (!connected || (session == null) || !session.isConnected())
        {
            disconnect();
            connect(monitor);
        }

        try
        {
            PortForwardChannel c = (PortForwardChannel) session.openChannel("direct-tcpip");

            return new ForwardedConnection(c, this, config);
        }
        catch (BaseException x)
        {
            LOG.error("failed to open direct-tcpip channel");
            throw new ConnectionException(Messages.getInstance().getText(242), x);
        }
        catch (Exception x)
        {
            LOG.error("failed to open direct-tcpip channel");
            throw new ConnectionException(Messages.getInstance().getText(242), x);
        }
    }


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
