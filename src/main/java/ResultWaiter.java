/**
 * Listener that hands a ToolItem to a waiting thread: when an event's source is a ToolItem, it
 * stores it in result[0] and wakes one waiter under the array's lock.
 */
class ResultWaiter
    implements Listener2
{

    private final ToolItem[] result;
    private final FileOpener opener;


    ResultWaiter(FileOpener opener, ToolItem[] result)
    {
        this.opener = opener;
        this.result = result;
    }


    public void onEvent(Event e)
    {
        Widget w = e.getHtmlSource();

        if (w != null && w instanceof ToolItem)
        {
            synchronized (result)
            {
                result[0] = (ToolItem) w;
                result.notify();
            }

        }

    }

}
