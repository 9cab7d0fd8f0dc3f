/**
 * Handles cancel, help and ok of the licence key page opened from the main menu. A key of the
 * wrong form is refused with the form's problems; any other key goes to the licence check,
 * which refuses what it cannot verify.
 */
public class SettingsPageListener implements Listener2 {
    private MainMenu menu;
    private ToolItem quitItem;
    private Page parent;
    private ToolItem saveItem;
    private Dialog page;

    public SettingsPageListener(MainMenu menu, ToolItem quitItem, Page parent, ToolItem saveItem, Dialog page) {
        this.menu = menu;
        this.quitItem = quitItem;
        this.parent = parent;
        this.saveItem = saveItem;
        this.page = page;
    }

    public void onEvent(Event event) {
        Widget source = event.getHtmlSource();
        if (source == null) {
            return;
        }
        if (source == quitItem) {
            parent.showWindow();
        } else if (source == MainMenu.getHelpItem(menu)) {
            AppInstance.getInstance().submit(new HelpTask(menu.getController(), page, "licensesourcechoice.dox"));
        } else if (source == saveItem) {
            // Spaces are removed first, so a key typed in spaced groups is checked and installed
            // as one string.
            String key = MainMenu.removeSpacesStatic(page.getText());
            String info = MainMenu.validateSecretStatic(key);
            // A non-null info lists what is wrong with the key's form; nothing is installed.
            if (info != null) {
                page.showConfirm(Messages.getInstance().get(76), info, page);
                return;
            }
            try {
                // installLicense throws for a key it cannot verify; its message is shown and the
                // page stays open.
                menu.getController().installLicense(key.getBytes());
                // The main menu comes back only after the key was installed.
                menu.showWindow();
            } catch (Exception e) {
                page.showConfirm(Messages.getInstance().get(76), e.getMessage(), page);
            }
        }
    }
}
