/**
 * Handles the keys of the log page opened from the main menu: back, help, send the log as a bug
 * report, clear the log.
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
        Widget source = event.getHtmlSource();
        // Events without an HTML source widget are ignored.
        if (source == null) {
            return;
        }
        if (source == MainMenu.getUpdateItem(menu)) {
            menu.showWindow();
        } else if (source == MainMenu.getHelpItem(menu)) {
            AppInstance.getInstance().submit(new HelpTask(menu.getController(), page, "index.dox"));
        } else if (source == MainMenu.getCopyItem(menu)) {
            AppInstance.getInstance().submit(new LogSender(menu.getController(), messages, false));
        } else if (source == MainMenu.getPasteItem(menu)) {
            // Reset comes before the snapshot, and a new page is then created and shown rather
            // than the current one being refreshed.
            Logger.reset();
            Logger.snapshotEntries();
            MainMenu.createAboutPage(menu).showWindow();
        }
    }
}
