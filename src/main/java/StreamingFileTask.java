/**
 * UI command that opens a remote file entry through the display's transfer handler by one of three
 * routes. When the file's factory reports that it is not logged in, execute streams the file if
 * the path is streamable and the handler yields a streamer. Otherwise it caches the file through
 * the session's cache manager and hands the local copy to the handler. When the factory is logged
 * in, the file goes straight to the handler. The stream and caching fields are shared with
 * requestStop and cleanup, which decide from them whether to stop the streamer or abort the
 * handler.
 */
public class StreamingFileTask extends UiCommand {

  private static final Logger log = Logger.getLogger(StreamingFileTask.class);

  private FileEntry file;
  private TransferHandler handler;
  private boolean caching = false;

  private MediaStreamer stream;
  private BrowserContainer session;

  public StreamingFileTask(MainApp ct, FileEntry fe, BrowserContainer sb) {
    super(ct);
    file = fe;
    session = sb;
    setBusy(true);
  }

  public void execute() throws ConnectionException {
    if (file.isDirectory()) {
      throw new ConnectionException(Messages.getInstance().getString(192), "Cannot open directory type.");
    }
    handler = getDisplay().getUiFactory();
    if (handler == null) {
      throw new ConnectionException(Messages.getInstance().getString(192), "Content handler not supported.");
    }

    if (!file.getFactory().isLoggedIn()) {
      if (log.isDebugEnabled()) {
        log.debug("attempting to open remote file");
      }

      String path = ByteUtil.getStreamUrl(file);
      // The streamer is created before the streamability test; it is stopped and cleared when the
      // file is cached instead, so a non-null stream then marks that streaming was chosen.
      stream = handler.createStreamer();
      if (ByteUtil.isStreamable(path) && stream != null) {
        if (log.isDebugEnabled()) {
          log.debug("attempting to stream file: " + file.getShortName());
        }
        showDetail("Opening file: "+file.toString());
        stream.start(file.getShortName(),
                file.getFactory().openStream(file, this),
                (int) file.getSize());
      } else if (handler.canCache(file, this)) {
        stopStream();
        if (log.isDebugEnabled()) {
          log.debug("attempting to cache file: " + file.getShortName());
        }

        // Caching needs a bookmark named by the Messages string 122; without one, the task fails
        // with string 123 as the detail.
        if (Bookmark.find(Messages.getInstance().getString(122)) == null) {
          throw new ConnectionException(Messages.getInstance().getString(192), Messages.getInstance().getString(123));
        }
        CacheManager fl = session.getConnection();
        FileEntry lf = null;

        if (fl != null) {
          // caching is true only while cacheFile runs, and requestStop does not abort the handler
          // during that window.
          caching = true;
          lf = fl.cacheFile(file, this);
          caching = false;

          fl.setDirs(lf, file);

          showDetail(Messages.getInstance().getString(204));
          handler.transfer(lf, this);
        } else if (log.isWarnEnabled())
          log.warn("no cache manager found!");
      } else {
        // no streaming, and caching is disabled
        throw new ConnectionException(Messages.getInstance().getString(128) + file.getShortName());
      }
    } else {
      // no streaming
      showDetail("Opening file: "+file.toString());
      handler.transfer(file, this);
    }
  }

  public void requestStop() {
    // An active streamer takes precedence: when one exists, only the streamer is stopped and the
    // handler is not aborted.
    if (stream != null) {
      stopStream();
    } else if (handler != null && !caching) {
      // if caching and cancelled, let cache stop...
      handler.abort();
    }
    super.requestStop();
  }

  private void stopStream() {
    if (stream != null) {
      try {
        stream.stop();
      } catch (Throwable t) {
        log.errorCause("", t);
      }
      if (log.isDebugEnabled())
        log.debug("streaming stopped");
      if (log.isDebugEnabled())
        log.debug("force kill");
      // Clearing stream turns later stopStream calls, such as the one in cleanup, into no-ops and
      // lets requestStop fall through to the handler branch.
      stream = null;
    }
  }

  public void cleanup() {
    stopStream();
  }

  public AbstractFileSystem[] getHandlers() {
    return null;
  }

}
