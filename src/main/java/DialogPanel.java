/**
 * A screen shown on top of another one, with a bar of buttons at the bottom.
 */
public class DialogPanel extends Screen {

    private final MainApp app;
    private final Screen owner;

    public DialogPanel(MainApp app, Screen owner) {
        this.app = app;
        this.owner = owner;
        // the content in the centre, the bar of buttons to the south
        setLayout(new Gap());
    }

    public MainApp getApp() {
        return app;
    }

    public Screen getOwner() {
        return owner;
    }

    /**
     * A bar with one button per tool item; pressing a button sends an event with the tool item
     * as source to the listener.
     */
    protected ButtonBar createButtonBar(ToolItem[] items, Listener2 listener, DialogPanel dialog, MainApp app) {
        ButtonBar bar = new ButtonBar();
        for (int i = 0; i < items.length; i++) {
            // Each button keeps its tool item as source, and its style comes from the app, so
            // every button of a bar looks alike.
            bar.addComponent(new ChoiceList(app, app.getButtonStyle(), items[i].getLabel(), items[i], listener));
        }
        return bar;
    }
}
