/**
 * The list in the popup of a ComboBox; it shares the combo box's model.
 */
class PopupListBox extends ListComponent {

    private final boolean closeOnSelect;

    /**
     * closeOnSelect is fixed for the life of the list.
     */
    PopupListBox(ListModel model, boolean closeOnSelect) {
        super(model);
        this.closeOnSelect = closeOnSelect;
    }
}
