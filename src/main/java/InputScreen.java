/**
 * Extends the status screen to include an input field.
 */
public class InputScreen extends StatusPanel
{
    private TextEntry textArea;

    /**
     * Builds the status screen around a one-line text field, which uses the hidden input style
     * when password is set, puts it into the message label, the center panel and a rebuilt button
     * bar, and makes it the content item.
     */
    public InputScreen(final MainApp parent,
                     final String header,
                     final String message,
                     final boolean password)
    {
        super(parent);
        setHeader(header);
        setMessage(message);
        textArea = TextInputField.create(parent);
        textArea.setLines(1);
        textArea.setColumns(3);
        textArea.setStyle(password ? 65536 : 0);
        textArea.setEditable(true);

        super.getMessageLabel().getLayout().add(textArea.getLayout().getComponent());

        // The bar is cleared first, so only the gap, the text field at North and the item list at
        // Center remain in it.
        buttonBar.clear();
        buttonBar.add(new Gap());
        buttonBar.add((Object) "North", (StatusEvent) textArea);
        buttonBar.add((Object) "Center", (StatusEvent) itemList);
        super.getCenterPanel().getLayout().add(textArea.getLayout().getComponent());

        contentPanel.setFocusable(true);
        setContentItem(textArea);
        finishLayout();
    }

    public void addItem(final Widget item)
    {
        super.addItem(item);

        // keep the text field as the content item
        setContentItem(textArea);
    }

    public void setMessage(String message)
    {
        super.setMessage(message);
        // Re-applies the label's own wrap setting once the new message is in place.
        super.getMessageLabel().setWrapped(super.getMessageLabel().isWrapped());
    }

    public String getText()
    {
        return textArea.getText();
    }

    public void setText(String text)
    {
        textArea.setText(text);
    }

}
