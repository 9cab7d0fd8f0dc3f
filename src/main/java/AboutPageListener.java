/**
 * Handles the keys of the log/about page opened from the main menu.
 */
public class AboutPageListener implements Listener2 {
    private MainMenu menu;
    private String[] messages;
    private MessagePage page;

    public AboutPageListener(MainMenu menu, String[] messages, MessagePage page) {
        this.menu = menu;
        this.messages = messages;
        this.page = page;
    }

    public void onEvent(Event event) {
        throw new RuntimeException("GAP: AboutPageListener.onEvent");
    }
}
