/**
 * A list drawn straight on the screen's canvas while it scrolls; a BrowserWindow drops this
 * binding when it scrolls or resizes.
 */
public class ListCanvas implements BindingCanvas {

    private final ListComponent list;

    public ListCanvas(ListComponent list) {
        // Kept so the binding can hand the list back through getList.
        this.list = list;
    }

    public ListComponent getList() {
        return list;
    }
}
