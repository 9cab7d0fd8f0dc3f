import java.util.Hashtable;

/**
 * Dialog panel that shows either a fixed help text, one block per non-empty line, or a page parsed
 * by DoxParser from a URL. loadPage stores the URL and starts a thread with a PageLoadTask for
 * this panel. run rebuilds the centre container, then adds link buttons under the text and a
 * bottom bar with back and close. onEvent sends close to the owner, back to the parser's back
 * link, and any other button to the link whose title matches its label.
 */
public class PageViewPanel extends DialogPanel implements Listener2, Runnable {

  private MainApp context;
  private Screen owner;
  private String helpText = null;
  private Bitmap headerStyle = null;
  private DoxParser pageIndex;
  private ToolItem backButton;
  private ToolItem closeButton;
  private String pageUrl;
  private Hashtable pages = null;
  private Panel southPanel = null;
  private ScrollableContainer contentPanel;

  public PageViewPanel(MainApp context, Screen owner, String helpText,
      Bitmap headerStyle) {
    // The close label comes from Messages instead of being passed in.
    this(context, owner, helpText, headerStyle, Messages.getInstance().getString(
        22));
  }

  public PageViewPanel(MainApp context, Screen owner, String helpText,
      Bitmap headerStyle, String closeButtonText) {
    super(context, owner);
    this.context = context;
    this.owner = owner;
    this.helpText = helpText;
    this.headerStyle = headerStyle;

    pageIndex = new DoxParser();
    backButton = new ToolItem(Messages.getInstance().getString(32),
        context.getItemStyle());
    backButton.setEnabled(true);
    closeButton = new ToolItem(closeButtonText, context.getItemStyle());
    closeButton.setEnabled(true);
    closeButton.setReadOnly(true);
    closeButton.setFlat(true);

    Font textFont = Font.getDefault();

    // The panel is its own listener, so onEvent handles the events delivered through it.
    addListener(this);

    contentPanel = new ScrollableContainer();
    contentPanel.setLayout(new BorderLayout(BorderLayout.Y_AXIS));
    contentPanel.setDragEnabled(false);
    contentPanel.setFocusable(true);
    contentPanel.setVerticalScroll(true);
    contentPanel.setHorizontalScroll(false);
    contentPanel.setScrollbarVisible(true);
    contentPanel.setScrollable(true);
    contentPanel.getFocusStyle().setTransparency(0xFF);
    contentPanel.getFocusStyle().setBackgroundColor(0xFDFDFD);
    contentPanel.getNormalStyle().setTransparency(0xFF);
    contentPanel.getNormalStyle().setBackgroundColor(0xFDFDFD);

    // add page header image
    if (headerStyle != null) {
      LabelComponent hdrImg = new LabelComponent();
      hdrImg.setSpacing(4);
      hdrImg.setIcon(headerStyle);
      contentPanel.add(hdrImg);
    }

    // add page content

    String[] lines = ByteUtil.split(helpText, '\n');
    // Empty lines add nothing; each other line gets a grey text block followed by a spacer half a
    // font height tall.
    for (int i = 0; i < lines.length; i++) {
      if (lines[i].length() == 0)
        continue;
      TextBlock content = new TextBlock();
      content.setText(lines[i]);
      content.getStyle().setBorder((Border) null);
      content.setFocusable(false);
      content.getNormalStyle().setBackgroundColor(0xFDFDFD);
      content.getFocusStyle().setBackgroundColor(0xFDFDFD);
      content.getNormalStyle().setForegroundColor(0x555555);
      content.getFocusStyle().setForegroundColor(0x555555);
      contentPanel.add(content);
      contentPanel.add(createSpacer(false, textFont.getHeight() / 2));
    }
    // The closing spacer is the only one created with the shadow flag set.
    contentPanel.add(createSpacer(true, textFont.getHeight() / 2));
    addComponent("Center", contentPanel);
    southPanel = createButtonBar(new ToolItem[] { closeButton }, this, this, context);
    addComponent("South", southPanel);
  }

  private LabelComponent createSpacer(boolean paintShadow, int height) {
    // The spacer takes the full screen width and the requested height, with no padding.
    LabelComponent lblSpace = new ShadowCircle(this, "x", paintShadow);
    lblSpace.getStyle().setPadding(0, 0, 0, 0);
    lblSpace.getStyle().setTransparency(0);
    lblSpace.setPreferredSize(new Rect(Device.getInstance().getScreenWidth(),
        height));
    return lblSpace;
  }

  public Hashtable getPages() {
    return pages;
  }

  public void setSize(Rect size) {
    // Repaint only when the size really changes, so setting the same size again does not paint.
    boolean changed = !(getWidth() == size.a() && getHeight() == size
        .b());
    super.setSize(size);
    if (changed) {
      repaint();
    }
  }

  public void setWidth(int width) {
    boolean changed = !(getWidth() == width);
    super.setWidth(width);
    if (changed) {
      repaint();
    }
  }

  public void setHeight(int height) {
    boolean changed = !(getHeight() == height);
    super.setHeight(height);
    if (changed) {
      repaint();
    }
  }

  protected void onShow() {
    super.onShow();
    repaint();
  }

  public void loadPage(String url) {
    // A panel built with help text shows only that text, so page loads are ignored.
    if (helpText != null) {
      return;
    }

    // pageUrl is set before the thread starts; run reads it when building the page.
    pageUrl = url;
    Thread t = new Thread(new PageLoadTask(this));
    t.start();
  }

  public void run() {
    try {
      // The old content and bar are removed and a new empty container is added before parsing, so
      // the parser fills a blank panel.
      removeComponent(contentPanel);
      removeComponent(southPanel);
      contentPanel = new ScrollableContainer();
      contentPanel.setDragEnabled(false);
      addComponent("Center", contentPanel);
      contentPanel.setLayout(new BorderLayout(BorderLayout.Y_AXIS));
      contentPanel.setFocusable(true);
      contentPanel.setVerticalScroll(true);
      contentPanel.setHorizontalScroll(false);
      contentPanel.setScrollbarVisible(true);
      contentPanel.setScrollable(true);
      contentPanel.getFocusStyle().setTransparency(0xFF);
      contentPanel.getFocusStyle().setBackgroundColor(0xFDFDFD);
      contentPanel.getNormalStyle().setTransparency(0xFF);
      contentPanel.getNormalStyle().setBackgroundColor(0xFDFDFD);

      // The parser fills contentPanel with the page at pageUrl; its links and back link are read
      // only after this call.
      pageIndex.parse(contentPanel, pageUrl, getPages());
      // One button per link of the page below its text; the back link's button and the close
      // button in the bar.
      Link[] links = pageIndex.getLinks();
      ToolItem[] items = new ToolItem[links.length];
      for (int i = 0; i < links.length; i++) {
        items[i] = new ToolItem(links[i].getTitle(), context.getItemStyle());
      }
      contentPanel.add(createButtonBar(items, this, this, context));
      // The back button appears only when the parsed page has a back link; the close button is
      // always last.
      ButtonBar buttonBar = createButtonBar(pageIndex.getBackLink() != null ? new ToolItem[] {
          backButton, closeButton } : new ToolItem[] { closeButton }, this, this, context);
      southPanel = buttonBar;
      addComponent("South", buttonBar);
      StatusEvent nextBtn = null;
      // If the bar's first component is an ActionButton, focus moves from the content to it in
      // every direction.
      if (buttonBar.getComponentCount() > 0) {
        nextBtn = buttonBar.getComponentAt(0);
        if (nextBtn != null && nextBtn instanceof ActionButton) {
          contentPanel.setFocusDown(nextBtn);
          contentPanel.setFocusUp(nextBtn);
          contentPanel.setFocusLeft(nextBtn);
          contentPanel.setFocusRight(nextBtn);
        }
      }
    } catch (Throwable t) {
      // Any Throwable replaces the content with a text block naming the URL and the error, and
      // leaves only the close button in the bar.
      t.printStackTrace();
      TextBlock page = new TextBlock();
      page.setFocusable(false);
      page.setScrollbarVisible(false);

      page.setText("Failed to show page: " + pageUrl + " " + t.toString());
      removeComponent(contentPanel);
      removeComponent(southPanel);
      addComponent("Center", page);
      southPanel = createButtonBar(new ToolItem[] { closeButton }, this, this, context);
      addComponent("South", southPanel);
    } finally {
      // the new page's first button takes the focus
      refreshFocus();
      // Runs after success and after failure, so the panel is repainted and shown either way.
      repaint();
      show();
    }
  }

  public void onEvent(Event event) {
    if (event.getSource() instanceof ToolItem) {
      ToolItem btn = (ToolItem) event.getSource();
      // Close returns to the owner as its type needs: ending a Session, showing a BrowserWindow or
      // DialogPanel, or else displaying the screen.
      if (btn == closeButton) {
        if (owner instanceof Session) {
          ((Session) owner).end();
        } else if (owner instanceof BrowserWindow) {
          ((BrowserWindow) owner).showWindow();
        } else if (owner instanceof DialogPanel) {
          ((DialogPanel) owner).show();
        } else {
          owner.display();
        }
      } else if (btn == backButton) {
        // A null entry means there is no previous page, and nothing changes.
        Link page = pageIndex.getBackLink();
        if (page != null) {
          loadPage(page.getUrl());
          // loadPage only starts a thread, so this repaint runs before the new page is built.
          repaint();
        }
      } else {
        // Buttons are matched to links by title, so links sharing a title all lead to the first
        // one's URL.
        String pageName = btn.getLabel();
        Link pageData[] = pageIndex.getLinks();
        for (int i = 0; i < pageData.length; i++) {
          if (pageData[i].getTitle().equals(pageName)) {
            loadPage(pageData[i].getUrl());
            repaint();
            break;
          }
        }
      }
    }
  }
}
