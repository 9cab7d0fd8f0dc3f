/**
 * The check box of a toggle row with its caption, clipped to the row width.
 */
public class ClippedTextLayer extends ProtocolOptions {
    private final SslField row;
    private final String caption;
    private final OptionForm form;

    public ClippedTextLayer(SslField row, String caption, OptionForm form) {
        this.row = row;
        this.caption = caption;
        this.form = form;
        throw new RuntimeException("GAP: ClippedTextLayer.<init>");
    }

    public String getCaption() {
        return caption;
    }
}
