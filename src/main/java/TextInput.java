import java.util.Vector;

/**
 * A one-line text field. Listeners get an event, with the field as source, when the text is
 * committed.
 */
public class TextInput extends NamedBase {

    /**
     * Kept free of duplicates by addListener, so a listener is told once per commit.
     */
    private final Vector listeners = new Vector();

    public TextInput() {
        setSingleLine(true);
    }

    public TextInput(String text) {
        super(text);
        setSingleLine(true);
    }

    public void addListener(Listener2 listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public void removeListener(Listener2 listener) {
        listeners.removeElement(listener);
    }

    /**
     * Takes over the edited text and tells the listeners.
     */
    public void commit() {
        // The text is committed before the event is built, so listeners read the new value.
        commitText();
        Event event = new Event(this);
        // Listeners run in the order they were added.
        for (int i = 0; i < listeners.size(); i++) {
            ((Listener2) listeners.elementAt(i)).onEvent(event);
        }
    }

    /**
     * The spacing of the field: its style's margins and padding.
     */
    public EventData getGap() {
        return getStyle();
    }
}
