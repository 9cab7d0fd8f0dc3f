/**
 * Shows the help window of the owner's parent task when an event's widget source is that parent's
 * help widget.
 */
class ClientEventListener
    implements Listener2
{
    private final LaunchTask owner;

    ClientEventListener(LaunchTask owner)
    {
        this.owner = owner;
    }

    public void onEvent(Event event)
    {
        if (event.getHtmlSource() == HelpTask.getWidget(LaunchTask.getParent(owner)))
            HelpTask.getWindow(LaunchTask.getParent(owner)).showWindow();
    }
}
