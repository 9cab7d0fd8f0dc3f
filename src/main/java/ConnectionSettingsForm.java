/*
 * Builds a bookmark editing form whose fields depend on the bookmark's protocol type, then loads,
 * checks and writes back the bookmark's properties. The constructor adds each control through the
 * inherited add methods and then appends the Bookmark key it edits to fieldList, so position i of
 * fieldList names the property for entry i of controls and valueTypes. loadValues, storeValues,
 * validate and findField all rely on that pairing. validate runs the superclass check, then
 * parseUrlField, which splits URL-like host input into host, port and path, and for WebDAV or SMB
 * also into the SSL toggle or the share. saveInput and restoreInput keep one unsaved snapshot per
 * protocol type in a static table shared by all forms.
 */
import java.util.Hashtable;

public class ConnectionSettingsForm extends OptionForm {

  /**
   * Logger for the failures that saveInput and restoreInput catch without rethrowing.
   */
  private static final Logger log = Logger.getLogger(ConnectionSettingsForm.class);

  /**
   * Captions for the form's controls: these fixed English strings are the first argument of every
   * add call, while each field's help text comes from Messages or a literal.
   */
  private final String
          titleLabel = "Title",
          hostLabel = "Host",
          portLabel = "Port",
          userLabel = "User",
          passLabel = "Pass",
          baseDirLabel = "Base Directory",
          sslLabel = "SSL/TLS",
          cccLabel = "CCC",
          compressionLabel = "Compression",
          listTypeLabel = "List type",
          proxyLabel = "Proxy/Gate",
          defaultFilterLabel = "Default filter",
          shareLabel = "Share",
          domainLabel = "Primary Domain",
          privateKeyLabel = "Private Key",
          commandLabel = "Command",
          encodingLabel = "Encoding",
          resumeLabel = "Upload Resume Enabled",
          enterCharLabel = "Enter Character",
          deleteCharsLabel = "Delete/Backspace Chars",
          orientationLabel = "Orientation",
          colorsLabel = "Colors",
          keepaliveLabel = "Send Keepalive";

  private final int protocolType;
  /**
   * The bookmark being edited: its type selects the fields in the constructor and keys the
   * saved-input table, and applySettings writes the controls back into it.
   */
  private final Bookmark settings;
  private final boolean withTitle;
  /**
   * Static table shared by every form instance, keyed by the bookmark type's byte value as a
   * decimal string and holding one Bookmark snapshot per type, so a later saveInput for the same
   * type replaces the earlier one.
   */
  private static Hashtable savedInputs = new Hashtable();
  /**
   * Bookmark keys (Byte) in the same order as the inherited controls and valueTypes lists;
   * position i in each list describes the same field.
   */
  private ObjectList fieldList = new ObjectList();
  /**
   * Static entry point that runs the private adjustPort on the given form.
   */
  static void adjustPortOf(ConnectionSettingsForm form, ProtocolOptions ssl, MessageHandler entry) {
    form.adjustPort(ssl, entry);
  }

  /**
   * Keeps the port field in line with the SSL toggle, but only for 80 and 443: with SSL on, 80
   * becomes 443, and with SSL off, 443 becomes 80. Any other port, such as 8080, and a port that
   * already matches the toggle are left alone.
   */
  private void adjustPort(ProtocolOptions ssl, MessageHandler entry) {
    // check common case...
    String tmpPort = entry.getEvent().getValue();
    // Empty or whitespace-only input leaves the field unchanged.
    if (tmpPort==null || tmpPort.trim().length()==0)
      return;
    int newPort;
    // The trim above serves only the emptiness test; parseInt sees the raw text, so a value such
    // as " 80" fails to parse and the method returns without a change.
    try {
      newPort = Integer.parseInt(tmpPort);
    } catch (Throwable t) {
      return;
    }

    if (newPort == 80 || newPort == 443) {
      // assume default ports
      if (ssl.isSecure()) {
        // change to https
        if (newPort==80)
          entry.getEvent().setValue("443");
      } else {
        // change to http
        if (newPort==443)
          entry.getEvent().setValue("80");
      }
    }
  }

  /**
   * Adds the fields in a fixed order for the bookmark's type, then fills them from b. The else-if
   * chain takes the first match, so isProxy() is consulted only when the type is none of FTP, SMB,
   * SFTP or WebDAV. A type that matches no branch gets an empty form. With showTitle, a title
   * field comes first, and several types add a default filter choice at the end.
   */
  public ConnectionSettingsForm(final MainApp ctx, final Bookmark b, boolean showTitle, BrowserWindow tw) {
    super(ctx, tw);
    this.withTitle = showTitle;
    // context2 is final and assigned only here; parseUrlField needs it to open its confirmation
    // panel.
    this.context2 = ctx;

    settings = b;
    protocolType = settings.getType().byteValue();
    // encapsulate the handling protocol-specific code
    if (b.getType().byteValue() == Bookmark.TYPE_FTP.byteValue()) {
      if (showTitle) {
        addTextField(titleLabel, false, false, true, Messages.getInstance().getString(245), ctx.getBookmarksImage());
        // Every add call is followed at once by the key it edits. Removing, adding or reordering
        // one half of such a pair shifts every later control onto the wrong bookmark property in
        // loadValues, storeValues and validate.
        fieldList.add(Bookmark.KEY_NAME);
      }
      addTextField(hostLabel, false, false, true, Messages.getInstance().getString(246), null);
      fieldList.add(Bookmark.KEY_HOST);
      addTextField(portLabel, true, false, true, Messages.getInstance().getString(247), null);
      fieldList.add(Bookmark.KEY_PORT);
      addTextField(userLabel, false, false, true, Messages.getInstance().getString(248), null);
      fieldList.add(Bookmark.KEY_USER);
      addTextField(passLabel, false, true, false, Messages.getInstance().getString(249), null);
      fieldList.add(Bookmark.KEY_PASSWORD);
      addTextField(baseDirLabel, false, false, false, Messages.getInstance().getString(250), null);
      fieldList.add(Bookmark.KEY_BASE_DIR);

      // storeValues writes toggles as "1" or "0", and loadValues shows them as checked only for
      // "1".
      addToggle(sslLabel, Messages.getInstance().getString(269), null);
      fieldList.add(Bookmark.KEY_SSL);
      addToggle(cccLabel, Messages.getInstance().getString(270), null);
      fieldList.add(Bookmark.KEY_CCC);
      addToggle(compressionLabel, Messages.getInstance().getString(271), null);
      fieldList.add(Bookmark.KEY_COMPRESSION);
      // The stored property is the selected option's text, so these strings are also the values
      // written into the bookmark.
      addChoice(listTypeLabel, new String[]{"AUTO", "MLSX", "WINDOWS", "UNIX"}, Messages.getInstance().getString(272), null);
      fieldList.add(Bookmark.KEY_LIST_TYPE);

      // The proxy choice is added only when the application defaults string starts with the prefix
      // tested here; each network branch repeats the same test.
      if (SettingsStore.app.getDefaults().startsWith("PaderSyncFM")) {
        addProxyField();
      }
      // The default filter choice exists only when the title field is shown.
      if (showTitle)
        addDefaultFilterField();

    } else if (b.getType().byteValue() == Bookmark.TYPE_SMB.byteValue()) {
      if (showTitle) {
        addTextField(titleLabel, false, false, true, Messages.getInstance().getString(245), ctx.getBookmarksImage());
        fieldList.add(Bookmark.KEY_NAME);
      }
      // The SMB host help shows URL samples; parseUrlField later splits such input and moves the
      // first path segment into the share field.
      addTextField(hostLabel, false, false, true, Messages.getInstance().getString(246)+"\n\n"+Messages.get(330)+"\n\n"+
          "Sample: \n" +
          "smb://example.com/my_share/\n"+
          "or\n"+
          "//example.com/my_share/"

          , null);
      fieldList.add(Bookmark.KEY_HOST);
      addTextField(portLabel, true, false, true, Messages.getInstance().getString(247), null);
      fieldList.add(Bookmark.KEY_PORT);
      addTextField(userLabel, false, false, true, Messages.getInstance().getString(248), null);
      fieldList.add(Bookmark.KEY_USER);
      addTextField(passLabel, false, true, false, Messages.getInstance().getString(249), null);
      fieldList.add(Bookmark.KEY_PASSWORD);
      addTextField(shareLabel, false, false, true, Messages.getInstance().getString(252), null);
      fieldList.add(Bookmark.KEY_SHARE);
      addTextField(domainLabel, false, false, false, Messages.getInstance().getString(253), null);
      fieldList.add(Bookmark.KEY_DOMAIN);
      addTextField(baseDirLabel, false, false, false, Messages.getInstance().getString(250), null);
      fieldList.add(Bookmark.KEY_BASE_DIR);
      if (SettingsStore.app.getDefaults().startsWith("PaderSyncFM")) {
        addProxyField();
      }
      if (showTitle)
        addDefaultFilterField();

    } else if (b.getType().byteValue() == Bookmark.TYPE_SFTP.byteValue()) {
      if (showTitle) {
        addTextField(titleLabel, false, false, true, Messages.getInstance().getString(245), ctx.getBookmarksImage());
        fieldList.add(Bookmark.KEY_NAME);
      }
      addTextField(hostLabel, false, false, true, Messages.getInstance().getString(246), null);
      fieldList.add(Bookmark.KEY_HOST);
      addTextField(portLabel, true, false, true, Messages.getInstance().getString(247), null);
      fieldList.add(Bookmark.KEY_PORT);
      addTextField(userLabel, false, false, true, Messages.getInstance().getString(248), null);
      fieldList.add(Bookmark.KEY_USER);
      addTextField(passLabel, false, true, false, Messages.getInstance().getString(249), null);
      fieldList.add(Bookmark.KEY_PASSWORD);
      addTextField(baseDirLabel, false, false, false, Messages.getInstance().getString(250), null);
      fieldList.add(Bookmark.KEY_BASE_DIR);
      // SFTP keeps compression and keepalive under the generic option keys KEY_OPT1 and KEY_OPT13
      // rather than KEY_COMPRESSION.
      addToggle(compressionLabel, Messages.getInstance().getString(254), null);
      fieldList.add(Bookmark.KEY_OPT1);
      addToggle(keepaliveLabel, Messages.getInstance().getString(255), null);
      fieldList.add(Bookmark.KEY_OPT13);
      // addPrivateKeyField registers its own key, so no fieldList.add follows it.
      addPrivateKeyField();

      if (SettingsStore.app.getDefaults().startsWith("PaderSyncFM")) {
        addProxyField();
      }
      if (showTitle)
        addDefaultFilterField();
    } else if (b.getType().byteValue() == Bookmark.TYPE_WEBDAV.byteValue()) {
      if (showTitle) {
        addTextField(titleLabel, false, false, true, Messages.getInstance().getString(245), ctx.getBookmarksImage());
        fieldList.add(Bookmark.KEY_NAME);
      }

      addTextField(hostLabel, false, false, true, Messages.getInstance().getString(246)+"\n\n"+Messages.get(330)+"\n\n"+
          "Sample: \n" +
          "https://dav.sample.com/path/"

          , null);
      fieldList.add(Bookmark.KEY_HOST);
      // The port control is kept so that the SSL toggle's listener below can rewrite it.
      final MessageHandler tf = addTextField(portLabel, true, false, true, Messages.getInstance().getString(247), null);
      fieldList.add(Bookmark.KEY_PORT);
      addTextField(userLabel, false, false, true, Messages.getInstance().getString(248), null);
      fieldList.add(Bookmark.KEY_USER);
      addTextField(passLabel, false, true, false, Messages.getInstance().getString(249), null);
      fieldList.add(Bookmark.KEY_PASSWORD);
      addTextField(baseDirLabel, false, false, false, Messages.getInstance().getString(250), null);
      fieldList.add(Bookmark.KEY_BASE_DIR);
      // Each message from this toggle runs adjustPort with the toggle's source, so switching SSL
      // swaps a port of 80 or 443 to the other one.
      addToggle(sslLabel, Messages.getInstance().getString(257), null, new SvMessageListener(this) {
      public void messageReceived(int type, String value) {
        // match the default port to the SSL setting
        adjustPort((ProtocolOptions)getSource(), tf);
      }
      });
      fieldList.add(Bookmark.KEY_WEBDAV_SSL);
      addToggle(compressionLabel, Messages.getInstance().getString(258), null);
      fieldList.add(Bookmark.KEY_COMPRESSION_WEBDAV);

      if (SettingsStore.app.getDefaults().startsWith("PaderSyncFM")) {
        addProxyField();
      }
      if (showTitle)
        addDefaultFilterField();
    } else if (b.isProxy()) {
      if (showTitle) {
        addTextField(titleLabel, false, false, true, Messages.getInstance().getString(245), ctx.getBookmarksImage());
        fieldList.add(Bookmark.KEY_NAME);
      }
      addTextField(hostLabel, false, false, true, Messages.getInstance().getString(246), null);
      fieldList.add(Bookmark.KEY_HOST);
      addTextField(portLabel, true, false, true, Messages.getInstance().getString(247), null);
      fieldList.add(Bookmark.KEY_PORT);
      addTextField(userLabel, false, false, true, Messages.getInstance().getString(248), null);
      fieldList.add(Bookmark.KEY_USER);
      addTextField(passLabel, false, true, false, Messages.getInstance().getString(249), null);
      fieldList.add(Bookmark.KEY_PASSWORD);
      if (SettingsStore.app.getDefaults().startsWith("PaderSyncFM")) {
        addProxyField();
      }
    } else if (b.getType().byteValue() == Bookmark.TYPE_SSH_GATE.byteValue()) {
      if (showTitle) {
        addTextField(titleLabel, false, false, true, Messages.getInstance().getString(245), ctx.getBookmarksImage());
        fieldList.add(Bookmark.KEY_NAME);
      }
      addTextField(hostLabel, false, false, true, Messages.getInstance().getString(246), null);
      fieldList.add(Bookmark.KEY_HOST);
      addTextField(portLabel, true, false, true, Messages.getInstance().getString(247), null);
      fieldList.add(Bookmark.KEY_PORT);
      addTextField(userLabel, false, false, true, Messages.getInstance().getString(248), null);
      fieldList.add(Bookmark.KEY_USER);
      addTextField(passLabel, false, true, false, Messages.getInstance().getString(249), null);
      fieldList.add(Bookmark.KEY_PASSWORD);
      addToggle(compressionLabel, Messages.getInstance().getString(254), null);
      fieldList.add(Bookmark.KEY_OPT1);
      addPrivateKeyField();
      if (SettingsStore.app.getDefaults().startsWith("PaderSyncFM")) {
        addProxyField();
      }
    } else if (b.getType().byteValue() == Bookmark.TYPE_SSH_TERMINAL.byteValue()) {
      if (showTitle) {
        addTextField(titleLabel, false, false, true, Messages.getInstance().getString(245), ctx.getBookmarksImage());
        fieldList.add(Bookmark.KEY_NAME);
      }
      addTextField(hostLabel, false, false, true, Messages.getInstance().getString(246), null);
      fieldList.add(Bookmark.KEY_HOST);
      addTextField(portLabel, true, false, true, Messages.getInstance().getString(247), null);
      fieldList.add(Bookmark.KEY_PORT);
      addTextField(userLabel, false, false, true, Messages.getInstance().getString(248), null);
      fieldList.add(Bookmark.KEY_USER);
      addTextField(passLabel, false, true, false, Messages.getInstance().getString(249), null);
      fieldList.add(Bookmark.KEY_PASSWORD);
      addToggle(compressionLabel, Messages.getInstance().getString(254), null);
      fieldList.add(Bookmark.KEY_OPT1);
      addToggle(keepaliveLabel, Messages.getInstance().getString(255), null);
      fieldList.add(Bookmark.KEY_OPT13);

      // Terminal display options: orientation is stored under KEY_DEFAULT_NAME and the color
      // scheme under KEY_OPT11.
      addChoice(orientationLabel, new String[]{"Default", "Landscape Fit", "Portrait Fit"}, Messages.get(321), null);
      fieldList.add(Bookmark.KEY_DEFAULT_NAME);
      addChoice(enterCharLabel, new String[]{"LF", "CR", "CRLF"}, Messages.get(322), null);
      fieldList.add(Bookmark.KEY_LINE_ENDS);
      addChoice(deleteCharsLabel, new String[]{"DELETE", "BACKSPACE"}, Messages.get(323), null);
      fieldList.add(Bookmark.KEY_ON_DELETE);
      addChoice(colorsLabel, new String[]{"Green on Black", "Black on Green", "Grey on Black", "Black on Grey", "Yellow on Black", "Black on Yellow", "White on Black"}, Messages.get(324), null);
      fieldList.add(Bookmark.KEY_OPT11);

      addPrivateKeyField();

      // The encoding options are the array returned by ctx.getDisabledFeatures().
      addChoice(encodingLabel, ctx.getDisabledFeatures(), Messages.get(325), null);
      fieldList.add(Bookmark.KEY_CHARSET);

    } else if (b.getType().byteValue() == Bookmark.TYPE_TELNET.byteValue()) {
      if (showTitle) {
        addTextField(titleLabel, false, false, true, Messages.getInstance().getString(245), ctx.getBookmarksImage());
        fieldList.add(Bookmark.KEY_NAME);
      }
      // Telnet asks only for host and port, plus the terminal display and encoding choices; it has
      // no login or key fields.
      addTextField(hostLabel, false, false, true, Messages.getInstance().getString(246), null);
      fieldList.add(Bookmark.KEY_HOST);
      addTextField(portLabel, true, false, true, Messages.getInstance().getString(247), null);
      fieldList.add(Bookmark.KEY_PORT);

      addChoice(orientationLabel, new String[]{"Default", "Landscape Fit", "Portrait Fit"}, Messages.get(321), null);
      fieldList.add(Bookmark.KEY_DEFAULT_NAME);
      addChoice(enterCharLabel, new String[]{"LF", "CR", "CRLF"}, Messages.get(322), null);
      fieldList.add(Bookmark.KEY_LINE_ENDS);
      addChoice(deleteCharsLabel, new String[]{"DELETE", "BACKSPACE"}, Messages.get(323), null);
      fieldList.add(Bookmark.KEY_ON_DELETE);
      addChoice(colorsLabel, new String[]{"Green on Black", "Black on Green", "Grey on Black", "Black on Grey", "Yellow on Black", "Black on Yellow", "White on Black"}, Messages.get(324), null);
      fieldList.add(Bookmark.KEY_OPT11);

      addChoice(encodingLabel, ctx.getDisabledFeatures(), Messages.get(325), null);
      fieldList.add(Bookmark.KEY_CHARSET);

    } else if (b.getType().byteValue() == Bookmark.TYPE_MOBILE.byteValue()) {
      if (showTitle) {
        addTextField(titleLabel, false, false, true, Messages.getInstance().getString(245), ctx.getBookmarksImage());
        fieldList.add(Bookmark.KEY_NAME);
      }
      // A mobile bookmark has no host field, so parseUrlField returns at its first check for this
      // type.
      addTextField(baseDirLabel, false, false, true, Messages.getInstance().getString(250), null);
      fieldList.add(Bookmark.KEY_BASE_DIR);
      if (showTitle)
        addDefaultFilterField();
    } else if (b.getType().byteValue() == Bookmark.TYPE_VNC.byteValue()) {
      if (showTitle) {
        addTextField(titleLabel, false, false, true, Messages.getInstance().getString(245), ctx.getBookmarksImage());
        fieldList.add(Bookmark.KEY_NAME);
      }

      addTextField(hostLabel, false, false, true, Messages.getInstance().getString(246), null);
      fieldList.add(Bookmark.KEY_HOST);
      addTextField(portLabel, true, false, true, Messages.getInstance().getString(247), null);
      fieldList.add(Bookmark.KEY_PORT);
      addTextField(userLabel, false, false, true, Messages.getInstance().getString(248), null);
      fieldList.add(Bookmark.KEY_USER);
      addTextField(passLabel, false, true, false, Messages.getInstance().getString(249), null);
      fieldList.add(Bookmark.KEY_PASSWORD);
    }

    // Values are loaded only after every field exists, because loadValues walks the finished
    // controls list by position.
    loadValues(b);
  }

  public Bookmark getSettings() {
    return settings;
  }

  /**
   * Builds a choice of "NONE" followed by the names from Bookmark.listNamesByType(4), leaving out
   * the bookmark's own name so that it cannot select itself. For names [a, b, c] on a bookmark
   * named b, the options are NONE, a and c.
   */
  private final void addProxyField() {
    ObjectList sshList = new ObjectList();
    String[] tmp = Bookmark.listNamesByType(4);

    // always add none
    sshList.add("NONE");

    for (int i = 0; i < tmp.length; i++) {
      if (tmp[i].equals(settings.getProperty(Bookmark.KEY_NAME)))
        continue;
      sshList.add(tmp[i]);
    }
    String[] nlist = new String[sshList.getSize()];
    sshList.toArray(nlist);

    addChoice(proxyLabel, nlist, "Optionally select a previously configured SSH gate server (or proxy) that can be used to tunnel the communication.", null);
    fieldList.add(Bookmark.KEY_PROXY);
  }

  /**
   * Offers "NONE" plus the name of each filter from FileFilter.getAll(), in that order; three
   * filters give four options, with NONE at index 0.
   */
  private final void addDefaultFilterField() {

    FileFilter[] tmp = FileFilter.getAll();

    String[] nlist = new String[tmp.length + 1];
    nlist[0] = "NONE";
    for (int i = 0; i < tmp.length; i++) {
      nlist[i + 1] = tmp[i].getName();
    }

    addChoice(defaultFilterLabel, nlist, Messages.getInstance().getString(251), null);
    fieldList.add(Bookmark.KEY_DEFAULT_FILTER);
  }

  /**
   * Same layout for private keys: "NONE" first, then the factory's names. A null name array is
   * treated as empty, which leaves NONE as the only option.
   */
  private final void addPrivateKeyField() {
    String[] tmp = SettingsStore.app.getFactory().getNames();
    if (tmp == null)
      tmp = new String[0];
    String[] nlist = new String[tmp.length + 1];
    nlist[0] = "NONE";
    if (tmp.length > 0)
      System.arraycopy(tmp, 0, nlist, 1, tmp.length);
    addChoice(privateKeyLabel, nlist, Messages.getInstance().getString(256), null);
    fieldList.add(Bookmark.KEY_SSH_KEY);
  }

  /**
   * Copies the current control values into a new Bookmark of the same type, without touching
   * settings, and stores it in savedInputs for restoreInput; any failure is printed and logged but
   * not rethrown.
   */
  public void saveInput() {
    try {
      Bookmark bi = new Bookmark(settings.getType());
      storeValues(bi);
      savedInputs.put(settings.getType().byteValue() + "", bi);
    } catch (Throwable t) {
      t.printStackTrace();
      log.errorCause("problem storing input.", t);
    }
  }

  /**
   * Writes the controls straight into the edited bookmark; no validation happens here.
   */
  public void applySettings() {
    storeValues(settings);
  }

  /**
   * Splits URL-like host input into the host, port and base directory fields. Returns true when
   * there is nothing to split, or when the form lacks a host, port or base directory field.
   * Returns false only when splitting or filling the fields throws, and validate then highlights
   * the host.
   */
  private boolean parseUrlField() {
    Field entry = findField(Bookmark.KEY_HOST);

    if (entry == null)
      return true;
    // skip non-validatable items
    if (!(entry instanceof MessageHandler))
      return true;

    String newScheme, newHost, newPort, newPath;
    String tmp = getText((StatusEvent) entry);
    if (tmp==null || tmp.length()==0)
      return true;

    // only URL-like input is split up
    if (tmp.indexOf("//")<0) {
      return true;
    }
    MessageHandler ce;
    ce = (MessageHandler)findField(Bookmark.KEY_HOST);
    if (ce == null) {
      return true;
    }
    // Both the port and the base directory field are required, so types without a base directory
    // (proxy, SSH gate, terminal, telnet, VNC) keep their host text as typed.
    MessageHandler tf = (MessageHandler)findField(Bookmark.KEY_PORT);
    if (tf == null) {
      return true;
    }
    MessageHandler cf = (MessageHandler)findField(Bookmark.KEY_BASE_DIR);
    if (cf == null) {
      return true;
    }
    try {
      // splitUrl's result is read as scheme, host, port and path. The port may be null; the port
      // field is then left as it was, except for the WebDAV defaults below.
      String[] tmpvals = ByteUtil.splitUrl(tmp);
      newScheme = tmpvals[0];
      newHost = tmpvals[1];
      newPort = tmpvals[2];
      newPath = tmpvals[3];

      // push values
      String sslValue = null;
      String shareValue = null;

      // For WebDAV, an http or https scheme sets the SSL toggle and, when the URL had no port,
      // supplies 80 or 443; any other scheme leaves both unchanged.
      if (settings.getType().byteValue() == Bookmark.TYPE_WEBDAV
              .byteValue()) {
        // set ssl
        SslField sf = (SslField) findField(Bookmark.KEY_WEBDAV_SSL);
        if (sf == null) {
          return true;
        }
        if (newScheme != null) {
          if (newScheme.equalsIgnoreCase("http")) {
            if (newPort == null) {
              newPort = "80";
            }
            ((ProtocolOptions)sf.getCenterPanel()).setSecure(false);
          } else if (newScheme.equalsIgnoreCase("https")) {
            if (newPort == null) {
              newPort = "443";
            }
            ((ProtocolOptions)sf.getCenterPanel()).setSecure(true);
          }
          sslValue = ((ProtocolOptions)sf.getCenterPanel()).isSecure() ? "YES" : "NO";
        }
      }
      if (settings.getType().byteValue() == Bookmark.TYPE_SMB
              .byteValue()) {
        // set share
        MessageHandler tf2 = (MessageHandler)findField(Bookmark.KEY_SHARE);
        if (tf2 == null) {
          return true;
        }
        // The search starts at index 1 to skip a leading slash. The part before the next "/"
        // becomes the share, and the rest stays as the path.
        int pos = newPath.indexOf("/", 1);
        // Example: the path "/my_share/docs" gives pos 9, the share "my_share" and the path
        // "/docs". With no second slash, as in "/my_share", pos is -1 and the share and path stay
        // unchanged.
        if (pos > 0) {
          String tmpShare = newPath.substring(0, pos);
          if (tmpShare.startsWith("/")) {
            tmpShare = tmpShare.substring(1);
          }
          newPath = newPath.substring(pos);
          tf2.getEvent().setValue(tmpShare);
          shareValue = tmpShare;
        }
      }

      // The host is always replaced, the port only when one is known, and the base directory
      // always takes the path.
      ce.getEvent().setValue(newHost);

      if (newPort != null) {
        tf.getEvent().setValue(newPort);
      }
      cf.getEvent().setValue(newPath);

      // The confirmation panel is shown only when the form has a browser window.
      BrowserWindow f = getPanel();
      if (f != null) {
        new PageViewPanel(context2, f,
         "The URL has been parsed and you can find the URL components in the proper input fields.",
         null, Messages.get(30)).show();
      }

    } catch (Throwable t) {
      // Any throwable inside the try, for example from splitUrl or the SslField cast, makes the
      // method return false.
      t.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Returns the control at the first position whose key equals v, or null when this form has no
   * field for that key; keys are compared by byte value, not by Byte identity.
   */
  private Field findField(Byte v) {
    for (int i = 0; i < fieldList.getSize(); i++) {
      Byte bi = (Byte) fieldList.get(i);
      if (bi.byteValue() == v.byteValue())
        return (Field) controls.get(i);
    }
    return null;
  }

  /**
   * Writes each control into b under its fieldList key: text and port values as typed, toggles as
   * "1" or "0", and choices as the selected option's text.
   */
  private void storeValues(Bookmark b) {
    for (int i = 0; i < valueTypes.getSize(); i++) {
      switch (((Integer)valueTypes.get(i)).intValue()) {
        case 0: // text
        case 1: // port

          String tmp = getText((StatusEvent) controls.get(i));
          String protoPrefix="://";
          if (tmp.indexOf(protoPrefix)>0) {
            int scPos = tmp.indexOf(protoPrefix)+protoPrefix.length();
            if (scPos<tmp.length())
              tmp = tmp.substring(scPos);
          }

          b.setProperty((Byte) fieldList.get(i), tmp);
          break;

        case 2: // toggle
          tmp = isChecked((StatusEvent) controls.get(i)) ? "1" : "0";
          b.setProperty((Byte) fieldList.get(i), tmp);
          break;

        case 3: // choice
          b.setProperty((Byte) fieldList.get(i), getSelectedItem((StatusEvent) controls.get(i)));
          break;
      }
    }
  }

  /**
   * Runs the superclass check first and tries the URL split only if that check passed; the
   * per-field loop then runs in every case. Only text and port fields can make the result false: a
   * text field whose enabledFlags entry is true must be non-empty and not "NONE", and a port must
   * parse to a number from 1 to 65535.
   */
  public boolean validate() {
    boolean valid = super.validate();
    boolean hostUrlInputRejected = false;
    if (valid) {
      // try to parse the host field...
      valid = parseUrlField();

      Field fo = findField(Bookmark.KEY_HOST);
      if (fo != null) {
        if (!valid) {
          // we can mark the field as invalid
          hostUrlInputRejected = true;
          highlightItem(fo);
        } else {
          super.clearHighlight(fo);
        }
      }
    }

    for (int i = 0; i < valueTypes.getSize(); i++) {
      switch (((Integer)valueTypes.get(i)).intValue()) {
        case 0: // text
            Byte boOption = (Byte)fieldList.get(i);
          // Skipping the host keeps the rejection highlight set above, which the non-empty check
          // would otherwise clear.
          if (hostUrlInputRejected &&
                  boOption.byteValue() == Bookmark.KEY_HOST.byteValue()) {
            continue;
          }
          String val = getText((StatusEvent) controls.get(i));

          if (((Boolean) enabledFlags.get(i)).booleanValue()) {
            // "NONE" counts as empty, the same marker the choice builders put first.
            if (val.length() == 0 || val.equals("NONE")) {
              valid = false;
              highlightItem((Field) controls.get(i));
            } else {
              super.clearHighlight((Field) controls.get(i));
            }
          }

          break;

        case 1: // port
          String val2 = getText((StatusEvent) controls.get(i));
          try {
            // Examples: "8080" passes, "0" and "70000" fail the range check, and "", "80a" and "
            // 80" throw and fail as well.
            int num = Integer.parseInt(val2);
            if (num <= 0 || num > 65535) {
              valid = false;
              highlightItem((Field) controls.get(i));
            } else {
              super.clearHighlight((Field) controls.get(i));
            }
          } catch (Throwable t) {
            valid = false;
            highlightItem((Field) controls.get(i));
          }
          break;

        case 2: // toggle
          val2 = isChecked((StatusEvent) controls.get(i)) ? "1" : "0";
          break;

        case 3: // choice
          getSelectedItem((StatusEvent) controls.get(i));
          break;
      }
    }
    return valid;
  }

  /**
   * Reloads the snapshot saved for this bookmark type, if there is one. Without a snapshot the
   * form is left as it is, and errors are logged, not rethrown.
   */
  public void restoreInput() {
    try {
      Bookmark bi = (Bookmark) savedInputs.get(settings.getType().byteValue() + "");
      if (bi != null)
        loadValues(bi);
    } catch (Throwable t) {
      log.errorCause("problem loading input.", t);
    }
  }

  /**
   * Sets each control from b by position: text and port fields get the property text, toggles are
   * checked only when the property equals "1", and choices are given the stored text to select.
   */
  private void loadValues(Bookmark b) {
    for (int i = 0; i < valueTypes.getSize(); i++) {
      switch (((Integer)valueTypes.get(i)).intValue()) {
        case 0: // text
        case 1: // port
          String s="";
          s = b.getProperty((Byte) fieldList.get(i));
          setText((StatusEvent) controls.get(i), s);
          break;

        case 2: // toggle
          setChecked((StatusEvent) controls.get(i), b.getProperty((Byte) fieldList.get(i)).equals("1"));
          break;
        case 3: // choice
          setSelectedItem((StatusEvent) controls.get(i), b.getProperty((Byte) fieldList.get(i)));
          break;
      }
    }
  }

  /**
   * The application passed to the constructor, used as the context for the confirmation panel in
   * parseUrlField.
   */
  final MainApp context2;

}
