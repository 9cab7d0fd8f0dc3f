/**
 * Runs Connection2.connect on its own thread and reports the result to the thread waiting in
 * openConnection.
 */
class ConnectTask implements Runnable {
    private final Connection2 connection;
    private final String host;
    private final int port;
    private final Bookmark settings;

    ConnectTask(Connection2 connection, String host, int port, Bookmark settings) {
        this.connection = connection;
        this.host = host;
        this.port = port;
        this.settings = settings;
    }

    public void run() {
        try {
            connection.connect(host, port, settings);
            boolean closeNow = false;
            // The closed check and setting connected happen under the same lock the opener waits
            // on, so the two threads agree on the outcome.
            synchronized (Connection2.getConnectLock(connection)) {
                if (Connection2.isClosed(connection)) {
                    // closed while connecting: nobody waits for this connection any more
                    closeNow = true;
                } else {
                    Connection2.setConnected(connection, true);
                }
                // Wakes the thread in openConnection on success and also when the connection was
                // closed meanwhile.
                Connection2.getConnectLock(connection).notify();
            }
            if (closeNow) {
                if (Connection2.getLog().isDebugEnabled()) {
                    Connection2.getLog().debug("connection closed during setup.");
                }
                // The late connection is torn down outside the lock, after the waiter has been
                // released.
                connection.doClose();
            }
        } catch (Throwable t) {
            if (Connection2.getLog().isDebugEnabled()) {
                Connection2.getLog().debug("connect failed: " + t.getMessage());
            }
            synchronized (Connection2.getConnectLock(connection)) {
                String message = t.getMessage();
                // A throwable without a message falls back to toString, so the stored failure
                // message is never null.
                Connection2.setFailureMessage(connection, message != null ? message : t.toString());
                Connection2.getConnectLock(connection).notify();
            }
        }
    }
}
