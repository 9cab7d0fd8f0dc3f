/**
 * Represents an occurrence of a form action on the device screen.
 */
public class Event
{
    private Object source;
    private Object target;
    private boolean consumed;
    /**
     * -1 marks an absent coordinate. The source-only constructor leaves both at -1, and the x-only
     * one leaves y at -1.
     */
    private int positionX = -1;
    private int positionY = -1;

    /**
     * Creates an event from the specified source.
     *
     * @param source the associated UI element or widget which originated with the event.
     */
    public Event(Object source)
    {
        this.source = source;
    }

    /**
     * Creates an event from the source and associated position.
     *
     * @param source the source widget.
     * @param x the x position if relevant.
     */
    public Event(Object source, int x)
    {
        this.source = source;
        this.positionX = x;
    }

    /**
     * Creates an event from the source and associated position.
     *
     * @param source the source widget.
     * @param x the x position if relevant.
     * @param y the y position if relevant.
     */
    public Event(Object source, int x, int y)
    {
        this.source = source;
        this.positionX = x;
        this.positionY = y;
    }

    /**
     * Creates an event from an embedded form item and associated position.
     *
     * @param source the source, could be a form or section etc.
     * @param target the item on the form that fired the event.
     * @param x the x position if relevant.
     * @param y the y position if relevant.
     */
    public Event(Widget source, StatusEvent target, int x, int y)
    {
        // Only this constructor sets target; the other constructors leave it null.
        this.source = source;
        this.target = target;
        this.positionX = x;
        this.positionY = y;
    }

    /**
     * Retrieves the source of the event.
     *
     * @return the source or firer of the event.
     */
    public Object getSource()
    {
        return source;
    }

    /**
     * Indicates the location of the event.
     *
     * @return the position of the event where the item is in a list, -1 if invalid.
     */
    public int getPosition()
    {
        // Shares the x field, so getPosition and getX always return the same value.
        return positionX;
    }

    /**
     * Retrieves the html source if this event is from a widget.
     *
     * @return the html source if appropriate or null if not.
     */
    public Widget getHtmlSource()
    {
        // Returns null for a null source or any source that is not a Widget.
        if (source instanceof Widget)
        {
            return (Widget) source;
        }

        return null;
    }

    /**
     * Consumes the event so other handlers won't act on it.
     */
    public void consume()
    {
        // Once set, consumed stays true; nothing in this class clears it.
        consumed = true;
    }

    /**
     * Indicates if this event has been consumed by any handlers.
     *
     * @return true if this event should be ignored.
     */
    public boolean isConsumed()
    {
        return consumed;
    }

    /**
     * Indicates the x coordinate of the event.
     *
     * @return the x coordinate or -1 if invalid.
     */
    public int getX()
    {
        return positionX;
    }

    /**
     * Indicates the y coordinate of the event.
     *
     * @return the y coordinate or -1 if invalid.
     */
    public int getY()
    {
        return positionY;
    }

    /**
     * Retrieves the command that fired this event.
     *
     * @return the source when it is a command, otherwise null.
     */
    public Widget getCommand()
    {
        return getHtmlSource();
    }

    /**
     * Retrieves the id of the command that fired this event.
     *
     * @return the index of the source command, or -1 when the source is no command.
     */
    public int getCommandId()
    {
        Widget command = getHtmlSource();
        return command == null ? -1 : command.getIndex();
    }

    /**
     * Indicates the key code of a key event; key events keep it in the x position.
     *
     * @return the key code or -1 if invalid.
     */
    public int getKeyCode()
    {
        return positionX;
    }

    /**
     * Indicates the type of a state event; state events keep it in the x position.
     *
     * @return the type or -1 if invalid.
     */
    public int getType()
    {
        return positionX;
    }
}
