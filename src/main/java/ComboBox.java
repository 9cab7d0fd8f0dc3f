/**
 * A list shown as its selected item; pressing it opens the items in a popup list.
 */
public class ComboBox extends ListComponent {

    public ComboBox() {
        super();
    }

    public ComboBox(ListModel model) {
        super(model);
    }

    /**
     * Makes the list that the popup shows.
     */
    protected ListComponent createList() {
        // The popup list shares this box's model and renderer, so it shows the same data.
        ListComponent list = new PopupListBox(getModel(), true);
        list.setRenderer(getRenderer());
        return list;
    }
}
