/*
 * Loads an XHTML-MP page through a ResourceStreamProvider, parses it with XhtmlParser into an
 * element tree and turns that tree into rows of components inside this scrolling panel. loadUrl
 * clears every per-page table, reads the image maps first, then walks the tree with layout, which
 * closes the current row at block tags and adds text runs, links, images and form controls to it
 * through addInline. The anchors, named controls, submit buttons and style sheets gathered during
 * the walk stay in fields until the next load clears them. Status changes and parse errors go to
 * the listener, submit buttons send form values through HtmlLink.navigate, and a meta refresh
 * starts a RedirectTask thread. loadUrl is synchronized, so loads started on separate threads by
 * setPage run one after another.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A view of one XHTML-MP page: loads the page through its stream provider, parses it with
 * XhtmlParser and lays out the result; links, image maps and redirects call back into it.
 */
public class Activity extends Panel implements Runnable, Listener2, XmlErrorListener {

    /** Status passed to the listener while a page is being loaded. */
    public static final int STATUS_LOADING = 1;
    /** Status passed to the listener once a page is shown. */
    public static final int STATUS_DISPLAYED = 3;
    /** Status set before a redirect is followed. */
    public static final int STATUS_REDIRECTED = 5;

    /** Whether style elements and linked style sheets are applied. */
    boolean cssEnabled = true;
    /** The first link created on the page; it gets the focus. */
    HtmlLink defaultLink;

    /**
     * Source of every stream the page needs: the page itself, linked style sheets and images.
     */
    private final ResourceStreamProvider provider;
    /**
     * Maps a control's name attribute to its component; a later control with the same name
     * replaces the earlier entry, and appendFormValues reads values through this table.
     */
    private final Hashtable components = new Hashtable();
    /**
     * Maps an id, or an a element's name, to the first component added after that element was
     * seen; scrollToAnchor looks targets up here.
     */
    private final Hashtable anchors = new Hashtable();
    /**
     * Maps a map name to its ImageMap; filled before layout, so an img can use a map that appears
     * later in the document.
     */
    private final Hashtable maps = new Hashtable();
    /**
     * Maps each submit button to the form element it sits in; onEvent uses it to find the form to
     * send.
     */
    private final Hashtable submitButtons = new Hashtable();
    /**
     * Kept in the order added; findColor lets a later sheet override an earlier one.
     */
    private final Vector styleSheets = new Vector();
    private LinkHandler linkHandler;
    private Listener listener;
    private boolean autoResize;
    private boolean selectable;
    private String pageUrl;
    /**
     * The URL last given to setPage, read by run().
     */
    private String pendingUrl;
    /**
     * An id seen by layout that waits for the next component; a second id seen before any
     * component is added replaces the first.
     */
    private String pendingAnchor;
    /**
     * The refresh task started by a meta element; the next load cancels it.
     */
    private RedirectTask redirect;
    /**
     * The row that inline components go into; null means the next one starts a new row.
     */
    private Panel row;
    /**
     * The last value passed to setStatus(int).
     */
    int status;

    public Activity(ResourceStreamProvider provider) {
        super(new BorderLayout(BorderLayout.Y_AXIS));
        this.provider = provider;
        // the page scrolls itself (keys, drags, anchors)
        setScrollableY(true);
        setFocusable(true);
    }

    public ResourceStreamProvider getProvider() {
        return provider;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    public LinkHandler getLinkHandler() {
        return linkHandler;
    }

    public void setLinkHandler(LinkHandler linkHandler) {
        this.linkHandler = linkHandler;
    }

    /**
     * The named components of the page (form controls), by name.
     */
    public Hashtable getComponents() {
        // Returns the table itself, so its entries change when the next page loads.
        return components;
    }

    public void addStyleSheet(StyleSheet styleSheet) {
        // Only components created after this call get colours from the sheet; applyStyles runs
        // once, when each component is made.
        styleSheets.addElement(styleSheet);
    }

    public void setAutoResize(boolean autoResize) {
        this.autoResize = autoResize;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public String getPage() {
        return pageUrl;
    }

    /**
     * Loads and shows the page at the URL; a "#anchor" part scrolls to that anchor. The page is
     * loaded on a thread of its own.
     */
    public void setPage(String url) {
        // Kept for run(), which loads whatever URL is stored here when it starts.
        pendingUrl = url;
        // The thread captures its own copy, so a later setPage call does not change what this
        // thread loads.
        final String target = url;
        // Each call starts a new thread; because loadUrl is synchronized they wait for one
        // another, and the last to finish decides what is shown.
        new Thread(new Runnable() {
            public void run() {
                loadUrl(target);
            }
        }).start();
    }

    public void run() {
        loadUrl(pendingUrl);
    }

    /**
     * Loads the page on the calling thread: opens it through the provider, parses it with
     * XhtmlParser and lays it out.
     */
    public synchronized void loadUrl(String url) {
        String anchor = null;
        // Only the first '#' splits: "page.html#top" loads "page.html" and then scrolls to "top".
        int hash = url.indexOf('#');
        if (hash != -1) {
            anchor = url.substring(hash + 1);
            url = url.substring(0, hash);
        }
        // Set before loading, so resolveAddress for style sheets and images and the status
        // listener already see the new page.
        pageUrl = url;
        if (redirect != null) {
            // A refresh still pending from the previous page must not fire on this one.
            redirect.cancel();
            redirect = null;
        }
        setStatus(STATUS_LOADING);
        // Everything from the previous page is dropped here; anchors, maps, controls and sheets
        // from it would otherwise be found by the new page.
        removeAll();
        components.clear();
        anchors.clear();
        maps.clear();
        submitButtons.clear();
        styleSheets.removeAllElements();
        defaultLink = null;
        // With no row open, the first content of the page starts a fresh row.
        row = null;
        InputStream in = null;
        try {
            in = provider.openStream(url);
            XhtmlParser parser = new XhtmlParser();
            // The parser reports errors to onError, so the listener decides whether parsing goes
            // on.
            parser.setComponent(this);
            parser.setErrorListener(this);
            // The stream is always decoded as UTF-8.
            HtmlElement root = parser.parse(new InputStreamReader(in, "UTF-8"));
            if (root != null) {
                // Maps are read in a pass of their own before layout, so an img with usemap finds
                // a map defined further down.
                collectMaps(root);
                layout(root, null);
            }
        } catch (Exception e) {
            // Any failure, from opening, parsing or laying out, including a NumberFormatException
            // from a bad number attribute, shows the exception text as page content after whatever
            // was already added.
            addInline(createText(e.toString(), null));
        } finally {
            // The stream is closed even after a failure; an error on close is ignored.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignore) {
            }
        }
        Device.getInstance().invokeLater(new CallbackRunner(this));
        if (anchor != null) {
            // on the event thread, after the page is laid out there
            final String target = anchor;
            // Scrolling is queued after the call above, so it runs once the laid-out page is
            // handled on the event thread.
            Device.getInstance().invokeLater(new Runnable() {
                public void run() {
                    scrollToAnchor(target);
                }
            });
        }
        // Reported even when the page shows only an error text.
        setStatus(STATUS_DISPLAYED);
    }

    /**
     * Follows a link: loads the resolved address.
     */
    public void setStatus(String address) {
        // Returns at once; the page loads on the thread setPage starts.
        setPage(address);
    }

    /**
     * Sets the page state and tells the listener.
     */
    public void setStatus(int status) {
        this.status = status;
        if (listener != null) {
            listener.onStateChanged(this, status, pageUrl);
        }
    }

    /**
     * A link address made absolute against the current page.
     */
    public String resolveAddress(String address) {
        // Anything containing "://" is treated as absolute; with no current page nothing can be
        // resolved, so the address is returned as given.
        if (address.indexOf("://") != -1 || pageUrl == null) {
            return address;
        }
        int scheme = pageUrl.indexOf("://");
        int pathStart = pageUrl.indexOf('/', scheme + 3);
        String root = pathStart == -1 ? pageUrl : pageUrl.substring(0, pathStart);
        if (address.startsWith("//")) {
            return pageUrl.substring(0, scheme + 1) + address;
        }
        if (address.startsWith("/")) {
            return root + address;
        }
        String page = pageUrl;
        // The query is cut off for the "?" and relative-path cases, so "?" in a query cannot be
        // taken for part of the directory.
        int query = page.indexOf('?');
        if (query != -1) {
            page = page.substring(0, query);
        }
        if (address.startsWith("#")) {
            // A fragment keeps the page URL with its query; loadUrl has already removed any old
            // fragment from pageUrl.
            return pageUrl + address;
        }
        if (address.startsWith("?")) {
            return page + address;
        }
        if (pathStart == -1) {
            return root + "/" + address;
        }
        String dir = page.substring(0, page.lastIndexOf('/') + 1);
        // Only leading "./" and "../" are consumed; dot segments after a normal segment stay in
        // the result as written.
        while (address.startsWith("../") || address.startsWith("./")) {
            if (address.startsWith("./")) {
                address = address.substring(2);
            } else {
                address = address.substring(3);
                if (dir.length() > root.length() + 1) {
                    dir = dir.substring(0, dir.lastIndexOf('/', dir.length() - 2) + 1);
                }
            }
        }
        return dir + address;
    }

    /**
     * The URL to load for a redirect; null means the current page again.
     */
    public String resolveUrl(String url) {
        // A refresh without a URL part reloads the current page.
        return url == null ? pageUrl : resolveAddress(url);
    }

    public void scrollToAnchor(String anchor) {
        // Anchors the page does not define are ignored.
        StatusEvent target = (StatusEvent) anchors.get(anchor);
        if (target != null) {
            scrollComponentToVisible(target);
        }
    }

    /**
     * Lays the page out again after components changed.
     */
    public void refreshView() {
        revalidate();
        repaint();
    }

    /**
     * A parse error goes to the listener, which may stop the parse.
     */
    public boolean onError(int code, String tag, String attribute, String value, String message) {
        // Without a listener the result is true.
        return listener == null || listener.onParseError(this, code, tag, attribute, value, message);
    }

    /**
     * A submit button of a form was pressed: the form's values are sent to its action.
     */
    public void onEvent(Event event) {
        // Only buttons registered in submitButtons send a form; any other event source, and a
        // submit button outside a form, is ignored here.
        HtmlElement form = (HtmlElement) submitButtons.get(event.getSource());
        if (form == null) {
            return;
        }
        StringBuffer query = new StringBuffer();
        // The pressed button is passed so that, of all submit buttons in the form, only its name
        // and value are sent.
        appendFormValues(form, (KeyPanel) event.getSource(), query);
        String action = form.getAttribute("action");
        if (action == null) {
            // A form without an action is sent to the current page.
            action = pageUrl;
        }
        int q = action.indexOf('?');
        // Any query already in the action is replaced: action "s.php?x=1" with fields a and b
        // gives "s.php?a=1&b=2".
        HtmlLink.navigate(this, (q == -1 ? action : action.substring(0, q)) + "?" + query.toString());
    }

    /**
     * Walks every descendant of the form in document order, so controls nested in tables or divs
     * are found too.
     */
    private void appendFormValues(XmlNode node, KeyPanel pressed, StringBuffer query) {
        for (int i = 0; i < node.getChildCount(); i++) {
            XmlNode child = node.getChildAt(i);
            String name = child.getAttribute("name");
            String tag = child.getName();
            // Text nodes and unnamed elements add nothing, but the recursion below still visits
            // their children.
            if (!child.isText() && name != null) {
                String value = null;
                String type = child.getAttribute("type");
                // Looked up by name, so two controls sharing a name both read the component
                // registered last for it.
                Object component = components.get(name);
                if (tag.equals("input") && "submit".equals(type)) {
                    if (component == pressed) {
                        value = child.getAttribute("value");
                    }
                } else if (component instanceof TextEntry) {
                    value = ((TextEntry) component).getText();
                } else if (component instanceof ChoiceList) {
                    XmlNode option = getOption(child, ((ChoiceList) component).getSelectedIndex());
                    value = option == null ? null : optionValue(option);
                } else if (tag.equals("input")) {
                    // Other input types, such as hidden, send their value attribute as written,
                    // since addControl registers no component for them.
                    value = child.getAttribute("value");
                }
                if (value != null) {
                    // '&' goes between pairs only, never before the first.
                    if (query.length() > 0) {
                        query.append('&');
                    }
                    query.append(encode(name)).append('=').append(encode(value));
                }
            }
            appendFormValues(child, pressed, query);
        }
    }

    private static XmlNode getOption(XmlNode select, int index) {
        // n counts option elements only, the same way addControl builds the ChoiceList, so index n
        // here is item n of the list.
        for (int i = 0, n = 0; i < select.getChildCount(); i++) {
            XmlNode child = select.getChildAt(i);
            // n++ only runs when the element is an option, because && stops at the first false
            // test.
            if ("option".equals(child.getName()) && !child.isText() && n++ == index) {
                return child;
            }
        }
        return null;
    }

    private static String optionValue(XmlNode option) {
        String value = option.getAttribute("value");
        // Without a value attribute the trimmed option text is sent, the same text the list shows.
        return value != null ? value : getText(option).trim();
    }

    /** Form encoding of UTF-8 text: letters, digits and "-_.*" stay, a space becomes '+'. */
    private static String encode(String value) {
        // Each UTF-8 byte is handled on its own: "a b/é" becomes "a+b%2F%C3%A9".
        StringBuffer sb = new StringBuffer();
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = value.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF makes bytes above 127 positive, so the hex lookup below stays in
            // range.
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '*') {
                sb.append((char) c);
            } else if (c == ' ') {
                sb.append('+');
            } else {
                // Two upper-case hex digits: '/' (0x2F) becomes "%2F".
                sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return sb.toString();
    }

    /** The text of all text nodes below the node. */
    private static String getText(XmlNode node) {
        if (node.isText()) {
            return node.getText();
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < node.getChildCount(); i++) {
            sb.append(getText(node.getChildAt(i)));
        }
        return sb.toString();
    }

    /** Reads the client side image maps: rectangle areas and the default area of each map. */
    private void collectMaps(XmlNode node) {
        // A named map becomes one ImageMap and its subtree is not searched for further maps;
        // unnamed map elements are walked like any other.
        if ("map".equals(node.getName()) && !node.isText() && node.getAttribute("name") != null) {
            ImageMap map = new ImageMap();
            map.areas = new Hashtable();
            collectAreas(node, map);
            // A second map with the same name replaces the first.
            maps.put(node.getAttribute("name"), map);
            return;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            collectMaps(node.getChildAt(i));
        }
    }

    private void collectAreas(XmlNode node, ImageMap map) {
        for (int i = 0; i < node.getChildCount(); i++) {
            XmlNode area = node.getChildAt(i);
            if ("area".equals(area.getName()) && !area.isText()) {
                String href = area.getAttribute("href");
                String shape = area.getAttribute("shape");
                String coords = area.getAttribute("coords");
                if ("default".equals(shape)) {
                    // The default area's href is kept even when it is null.
                    map.defaultLink = href;
                } else if (coords != null && href != null && (shape == null || shape.startsWith("rect"))) {
                    // Coordinates are x1,y1,x2,y2, turned into origin and size: "10,20,50,60"
                    // gives Box(10, 20, 40, 40). A non-number throws out to loadUrl.
                    String[] c = ByteUtil.split(coords, ',');
                    if (c.length == 4) {
                        int x1 = Integer.parseInt(c[0].trim());
                        int y1 = Integer.parseInt(c[1].trim());
                        map.areas.put(new Box(x1, y1, Integer.parseInt(c[2].trim()) - x1,
                                Integer.parseInt(c[3].trim()) - y1), href);
                    }
                }
            }
            // Every child is searched, so areas nested in other elements inside the map are found
            // too.
            collectAreas(area, map);
        }
    }

    /**
     * Lays out the element and its children: block elements start a new row, text, links,
     * images and form controls are added to the current row.
     */
    private void layout(XmlNode node, HtmlElement form) {
        if (node.isText()) {
            // Whitespace-only text is dropped; the parent element is passed on so bold and colours
            // can come from it and its ancestors.
            String text = node.getText().trim();
            if (text.length() > 0) {
                addInline(createText(text, node.getParent()));
            }
            return;
        }
        String tag = node.getName();
        String id = node.getAttribute("id");
        if (id == null && tag.equals("a")) {
            // An a element's name serves as an anchor when it has no id.
            id = node.getAttribute("name");
        }
        if (id != null) {
            pendingAnchor = id;
        }
        if (tag.equals("title")) {
            if (listener != null) {
                // The title goes to the listener and is not laid out.
                listener.onTitle(this, getText(node).trim());
            }
            return;
        }
        if (tag.equals("link")) {
            String href = node.getAttribute("href");
            // Only a rel of "stylesheet" in any case, and only while cssEnabled is set; a failure
            // to read is reported through onError and the page goes on.
            if (cssEnabled && href != null && "stylesheet".equalsIgnoreCase(node.getAttribute("rel"))) {
                try {
                    String cssUrl = resolveAddress(href);
                    InputStream css = provider.openStream(cssUrl);
                    try {
                        addStyleSheet(CssParser.getInstance().parse(null, css, this, cssUrl));
                    } finally {
                        css.close();
                    }
                } catch (IOException e) {
                    onError(0, tag, "href", href, e.toString());
                }
            }
            return;
        }
        if (tag.equals("meta")) {
            String content = node.getAttribute("content");
            // "5; url=next.html" gives a delay of 5 and target "next.html"; "5" alone gives target
            // null, so the task reloads this page. A non-numeric delay throws out to loadUrl.
            if ("refresh".equalsIgnoreCase(node.getAttribute("http-equiv")) && content != null) {
                int semi = content.indexOf(';');
                String target = null;
                int eq = content.indexOf('=', semi);
                if (semi != -1 && eq != -1) {
                    target = content.substring(eq + 1).trim();
                }
                redirect = new RedirectTask(this,
                        Integer.parseInt((semi == -1 ? content : content.substring(0, semi)).trim()), target);
                new Thread(redirect).start();
            }
            return;
        }
        // && binds tighter than ||: every map is skipped, since collectMaps already read it, but
        // only an empty head; a head with children is walked so its title, link and meta elements
        // take effect.
        if (tag.equals("map") || tag.equals("head") && node.getChildCount() == 0) {
            return;
        }
        if (tag.equals("form")) {
            // Passed down so controls inside know their form, which is how submit buttons are tied
            // to it.
            form = (HtmlElement) node;
        }
        boolean block = isBlock(tag);
        if (block) {
            // A block closes the row before its content and again after it, so it stands on rows
            // of its own.
            row = null;
        }
        if (tag.equals("br")) {
            if (row == null) {
                // Two br elements in a row leave an empty line: the first closes the row, the
                // second finds none open, adds a blank run and closes that row too.
                addInline(createText(" ", node));
            }
            row = null;
        } else if (tag.equals("hr")) {
            addInline(new HaloPainter(null, "x", false));
            row = null;
        } else if (tag.equals("li")) {
            // li is a block, so the bullet opens a new row and the item's content follows on the
            // same row.
            addInline(createText("\u2022", node));
        } else if (tag.equals("a") && node.getAttribute("href") != null) {
            // The link takes over its whole subtree: its text is all text below it and the first
            // img becomes its icon, so nested elements are not laid out on their own.
            addLink(node);
            return;
        } else if (tag.equals("img")) {
            addImage(node, null);
            return;
        } else if (tag.equals("input") || tag.equals("textarea") || tag.equals("select")) {
            // A control's children are not laid out; addControl reads textarea text and options
            // itself.
            addControl((HtmlElement) node, form);
            return;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            layout(node.getChildAt(i), form);
        }
        if (block) {
            row = null;
        }
    }

    private static boolean isBlock(String tag) {
        return tag.equals("p") || tag.equals("div") || tag.equals("h1") || tag.equals("h2")
                || tag.equals("h3") || tag.equals("h4") || tag.equals("h5") || tag.equals("h6")
                || tag.equals("li") || tag.equals("ul") || tag.equals("ol") || tag.equals("dl")
                || tag.equals("dt") || tag.equals("dd") || tag.equals("tr") || tag.equals("table")
                || tag.equals("form") || tag.equals("blockquote") || tag.equals("center")
                || tag.equals("pre") || tag.equals("fieldset") || tag.equals("body");
    }

    /** A link shows the text of the element, with the first image inside it as icon. */
    private void addLink(XmlNode node) {
        // The label is all descendant text, trimmed; a target of "_blank" sets the last flag.
        HtmlLink link = new HtmlLink(getText(node).trim(), node.getAttribute("href"), this, null,
                "_blank".equals(node.getAttribute("target")));
        XmlNode img = findElement(node, "img");
        if (img != null) {
            addImage(img, link);
            // The ismap attribute only has to be present; its value is not read.
            link.isServerMap = img.getAttribute("ismap") != null;
        }
        // Styled through its own element and ancestors, like text runs.
        applyStyles(link, node);
        addInline(link);
    }

    /**
     * Depth-first, so the first match in document order is returned.
     */
    private static XmlNode findElement(XmlNode node, String tag) {
        for (int i = 0; i < node.getChildCount(); i++) {
            XmlNode child = node.getChildAt(i);
            if (tag.equals(child.getName()) && !child.isText()) {
                return child;
            }
            XmlNode found = findElement(child, tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Loads the image through the provider. Inside a link it becomes the link's icon; with a
     * usemap it is shown by an image map handler; else as a label. Without the image the alt
     * text is shown.
     */
    private void addImage(XmlNode node, HtmlLink link) {
        String src = node.getAttribute("src");
        String alt = node.getAttribute("alt");
        Bitmap image = null;
        if (src != null) {
            try {
                // The whole image is read into memory before decoding; any failure while opening,
                // reading or decoding is reported through onError and leaves image null, so the
                // alt text is used.
                InputStream in = provider.openStream(resolveAddress(src));
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    for (int n = in.read(buf); n != -1; n = in.read(buf)) {
                        bytes.write(buf, 0, n);
                    }
                    byte[] data = bytes.toByteArray();
                    image = Bitmap.createImage(data, 0, data.length);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                onError(0, "img", "src", src, e.toString());
            }
        }
        if (link != null) {
            if (image != null) {
                link.setIcon(image);
            } else if (link.getLabel().length() == 0 && alt != null) {
                link.setLabel(alt);
            }
            return;
        }
        String usemap = node.getAttribute("usemap");
        LabelComponent label;
        if (usemap != null) {
            ImageMapHandler handler = new ImageMapHandler(this);
            // "#nav" and "nav" both find the map named "nav"; an unknown name leaves imageMap
            // null.
            handler.imageMap = (ImageMap) maps.get(usemap.startsWith("#") ? usemap.substring(1) : usemap);
            label = handler;
            if (image == null) {
                // Without an image the map handler shows the alt text, or the usemap value when
                // there is none.
                label.setText(alt != null ? alt : usemap);
            }
        } else {
            label = new LabelComponent(alt != null ? alt : "");
            // A plain image is not focusable; images with a map stay focusable.
            label.setFocusable(false);
        }
        if (image != null) {
            label.setIcon(image);
        }
        addInline(label);
    }

    /** Text fields, password fields, text areas, choices and submit buttons of a form. */
    private void addControl(HtmlElement node, HtmlElement form) {
        String tag = node.getName();
        String type = node.getAttribute("type");
        StatusEvent control;
        if (tag.equals("select")) {
            ChoiceList choice = new ChoiceList(null, null, node.getAttribute("name"), null, null);
            int selected = 0;
            // n counts option elements only; when several carry selected, the last one wins.
            for (int i = 0, n = 0; i < node.getChildCount(); i++) {
                XmlNode option = node.getChildAt(i);
                if ("option".equals(option.getName()) && !option.isText()) {
                    choice.addItem(getText(option).trim());
                    if (option.getAttribute("selected") != null) {
                        selected = n;
                    }
                    n++;
                }
            }
            // An empty select gets no selected index.
            if (choice.getItemCount() > 0) {
                choice.setSelectedIndex(selected);
            }
            control = choice;
        } else if (tag.equals("textarea") || type == null || type.equals("text") || type.equals("password")) {
            TextEntry entry = new TextEntry();
            if (tag.equals("textarea")) {
                // Textarea text is kept untrimmed.
                entry.setText(getText(node));
                String rows = node.getAttribute("rows");
                // Two lines when rows is missing; a non-number throws out to loadUrl.
                entry.setLines(rows == null ? 2 : Integer.parseInt(rows.trim()));
            } else {
                String value = node.getAttribute("value");
                entry.setText(value == null ? "" : value);
            }
            if ("password".equals(type)) {
                entry.setStyle(65536);
            }
            control = entry;
        } else if (type.equals("submit")) {
            String value = node.getAttribute("value");
            // A submit button without a value is labelled "Submit".
            KeyPanel button = new KeyPanel(value == null ? "Submit" : value);
            button.setListener(this);
            if (form != null) {
                // A button outside any form gets no entry, so onEvent ignores it.
                submitButtons.put(button, form);
            }
            control = button;
        } else {
            return;
        }
        if (node.getAttribute("name") != null) {
            // Registered under its name so appendFormValues can read its current value when a form
            // is sent.
            components.put(node.getAttribute("name"), control);
        }
        applyStyles(control, node);
        addInline(control);
    }

    private TextRun createText(String text, XmlNode element) {
        TextRun run = new TextRun();
        run.setFocusable(false);
        run.setEditable(false);
        run.setScrollable(false);
        run.setText(text);
        // Walks up from the element; the first b, strong or h followed by one digit makes the text
        // bold. "hr" does not match, since 'r' is not a digit.
        for (XmlNode n = element; n != null; n = n.getParent()) {
            String tag = n.getName();
            if (tag != null && (tag.equals("b") || tag.equals("strong") || tag.startsWith("h") && tag.length() == 2
                    && Character.isDigit(tag.charAt(1)))) {
                Font f = Font.getDefaultFont();
                run.getStyle().setFont(Font.getFont(f.getFace(), 1, f.getSize()));
                break;
            }
        }
        if (element != null) {
            // Colours are applied after the font, and only when the text belongs to an element.
            applyStyles(run, element);
        }
        return run;
    }

    /**
     * Colours of the style sheets: the nearest element (or ancestor) that a rule matches by tag,
     * ".class" or "#id" gives the colour and the background colour.
     */
    private void applyStyles(StatusEvent c, XmlNode element) {
        // With no sheets loaded yet nothing is coloured.
        if (styleSheets.isEmpty()) {
            return;
        }
        // -1 means no sheet gave a value.
        int color = findColor(element, "color");
        if (color != -1) {
            c.getStyle().setForegroundColor(color);
        }
        int background = findColor(element, "background-color");
        if (background != -1) {
            c.getStyle().setBackgroundColor(background);
        }
    }

    private int findColor(XmlNode element, String property) {
        // The nearest element, starting with the given one, for which any sheet has a value
        // decides the colour; ancestors further up are not asked.
        for (XmlNode n = element; n != null; n = n.getParent()) {
            if (n.isText() || n.getName() == null) {
                continue;
            }
            String value = null;
            // Every sheet is asked and the last non-null answer wins, so later sheets override
            // earlier ones.
            for (int i = 0; i < styleSheets.size(); i++) {
                String v = ((StyleSheet) styleSheets.elementAt(i)).getValue(n.getName(), n.getAttribute("class"),
                        n.getAttribute("id"), property);
                if (v != null) {
                    value = v;
                }
            }
            if (value != null) {
                return StyleSheet.parseColor(value);
            }
        }
        return -1;
    }

    private void addInline(StatusEvent c) {
        if (row == null) {
            // A new row is added below the rows already on the page.
            row = new Panel(new FlowLayout(1, 0));
            addComponent(row);
        }
        row.addComponent(c);
        if (pendingAnchor != null) {
            // The waiting anchor points at this component, so scrolling to it shows the content
            // that followed the anchor element.
            anchors.put(pendingAnchor, c);
            pendingAnchor = null;
        }
    }
}
