/*
 * A clickable label that takes its activity to a URL and can be grouped with other links under a
 * parent link. A child registers with its parent and cannot highlight itself. Hovering over the
 * parent toggles the active state of every child and, for a root link, of the widget. The first
 * link built for an activity becomes its default link. Clicks go through navigate, which asks the
 * activity's link handler before going to an address or scrolling to an anchor.
 */
import java.util.Enumeration;
import java.util.Vector;

class HtmlLink extends KeyPanel
    implements Listener2
{

    String url;
    Activity context;
    Vector children;
    HtmlLink parentLink;
    boolean openInNewWindow;
    boolean isRootLink;
    boolean isServerMap;

    HtmlLink(String label, String url, Activity context, HtmlLink parentLink, boolean openInNewWindow)
    {
        super(label);
        setName("HTMLLink");
        this.url = url;
        this.context = context;
        this.parentLink = parentLink;
        this.openInNewWindow = openInNewWindow;
        setFilled(false);
        setListener(this);
        if(parentLink != null)
        {
            setHighlightable(false);
            parentLink.addChild(this);
        }
        if(context.defaultLink == null)
            context.defaultLink = this;
    }

    protected void onMouseEnter()
    {
        setHighlight(true);
    }

    protected void onMouseExit()
    {
        setHighlight(false);
    }

    private void setHighlight(boolean flag)
    {
        // Only a top-level link acts, so hovering over a child changes nothing.
        if(parentLink != null)
            return;
        if(children != null)
        {
            Enumeration enumeration = children.elements();
            while(enumeration.hasMoreElements())
            {
                HtmlLink child = (HtmlLink)enumeration.nextElement();
                child.setActive(flag);
                child.repaint();
            }

        }
        if(isRootLink)
        {
            getWidget().setActive(flag);
            getWidget().update();
        }
    }

    void markRoot()
    {
        if(parentLink == null)
            isRootLink = true;
    }

    void addChild(HtmlLink child)
    {
        if(children == null)
            children = new Vector();
        children.addElement(child);
    }

    public void onEvent(Event event)
    {
        // A server-side image map sends the click position relative to the link as a query: url
        // "map", a click at (50, 30) and offsets (10, 5) give "map?40,25"; an x of -1 means no
        // position, and the plain url is used.
        if(isServerMap && event.getX() != -1)
            navigate(context, (new StringBuffer()).append(url).append("?").append(event.getX() - getOffsetX()).append(",").append(event.getY() - getOffsetY()).toString());
        else
            navigate(context, url);
    }

    static void navigate(Activity activity, String address)
    {
        boolean flag = true;
        // With no link handler every address is followed; the handler is given the resolved
        // address, even for an anchor.
        if(activity.getLinkHandler() != null)
            flag = activity.getLinkHandler().shouldFollowLink(activity, activity.resolveAddress(address));
        if(flag)
            if(!address.startsWith("#"))
            {
                activity.setStatus(activity.resolveAddress(address));
            } else
            {
                address = address.substring(1);
                activity.scrollToAnchor(address);
            }
    }
}
