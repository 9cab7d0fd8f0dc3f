/**
 * Builds the drop-down as a PopupListBox on the combo model, copying renderer, fixed selection and
 * gap.
 */
class ComboBoxPopup extends ComboBox {
    protected ListComponent createList() {
        ListComponent bl = new PopupListBox(getModel(),false);

        bl.setRenderer(getRenderer());
        bl.setFixedSelection(getFixedSelection());
        bl.setItemGap(getItemGap());
        bl.setStyleClass("ComboBoxList");

        return bl;
    }
}
