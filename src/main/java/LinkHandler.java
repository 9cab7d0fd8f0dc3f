/**
 * Callbacks for links, frames, components and images shown in an activity.
 */
public interface LinkHandler extends Handler, LinkSink
{
    public void onLinkClick(Activity activity, String linkName);

    public void onLinkClickAt(Activity parent, int modifier, String url);

    public String resolveLinkAction(Activity parent, TextEntry where, String text, String label, String aType, int id, String url);

    public String resolveUrl(Activity parent, String localUrl, String remoteUrl);

    public int findFrameIndex(Activity parent, String frameName);

    /**
     * HtmlLink.navigate calls this with the resolved address before following any link; returning
     * false cancels both going to the address and scrolling to an anchor.
     */
    public boolean shouldFollowLink(Activity parent, String url);

    public void handleMouseEvent(Event event, Activity parent, HandlerState header);

    public void handleComponent(StatusEvent item, Activity parent, HandlerState header);

    public void handleComponentChange(StatusEvent item, Activity parent, HandlerState header);

    public void drawImage(int x, int y, Activity parent, ImageData data, HandlerState header);

    public void drawImageMap(int x, int y, Activity parent, NamedBase product, HandlerState header);

}
