/**
 * Writes received chars to a terminal view later, on the app's thread.
 */
class WriteTask implements Runnable {

    private final TextEditorPanel panel;
    private final char[] chars;
    private final int offset;
    private final int length;

    WriteTask(TextEditorPanel panel, char[] chars, int offset, int length) {
        this.panel = panel;
        // The caller reuses its buffer, so the chars are copied.
        this.chars = new char[length];
        // A length that reaches past the caller's array throws here, at construction, not later in
        // run.
        System.arraycopy(chars, offset, this.chars, 0, length);
        // The copy starts at 0, so the caller's offset is not kept.
        this.offset = 0;
        this.length = length;
    }

    public void run() {
        panel.writeChars(chars, offset, length);
    }
}
