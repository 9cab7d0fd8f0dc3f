import java.util.Vector;

/**
 * The local line of typed keys in buffer mode: keys collect here until Enter sends them all.
 */
class LineBuffer {

    private final MainApp host;
    private final TextEditorPanel owner;
    /**
     * Every access to the keys goes through a synchronized method, so typing and painting do not
     * interleave.
     */
    private final Vector keys = new Vector();

    LineBuffer(MainApp host, TextEditorPanel owner) {
        this.host = host;
        this.owner = owner;
    }

    public synchronized void append(KeyLabel key) {
        keys.addElement(key);
    }

    public synchronized void clear() {
        keys.removeAllElements();
    }

    public synchronized boolean isEmpty() {
        return keys.isEmpty();
    }

    public synchronized void removeLast() {
        if (!keys.isEmpty()) {
            keys.removeElementAt(keys.size() - 1);
        }
    }

    /**
     * The buffered keys in typing order; the buffer keeps them.
     */
    public synchronized KeyLabel[] getChars() {
        // A fresh array, so paint can walk it while more keys are appended.
        KeyLabel[] result = new KeyLabel[keys.size()];
        keys.copyInto(result);
        return result;
    }

    /**
     * The buffered keys in typing order, for sending.
     */
    public synchronized KeyLabel[] takeLines() {
        // The buffer is left as it is; only clear() empties it.
        return getChars();
    }

    /**
     * Draws the buffered line at the bottom of the part of the terminal view shown.
     */
    public void paint(Canvas canvas) {
        KeyLabel[] keys = getChars();
        // control keys are shown as ^X, other keys below space by their label
        StringBuffer line = new StringBuffer("> ");
        for (int i = 0; i < keys.length; i++) {
            // Flagged keys show as ^ plus the upper-case key, so 'c' is drawn as ^C.
            if (keys[i].enabledFlag) {
                line.append('^').append(Character.toUpperCase(keys[i].key));
            } else if (keys[i].key < 32) {
                line.append(keys[i].label);
            } else {
                line.append(keys[i].key);
            }
        }
        Font font = owner.getFont();
        int h = font.getHeight() + 4;
        // The bar sits at the bottom of the shorter of the panel and the session view. A 12-pixel
        // font gives a 16-pixel bar with the text 2 pixels below its top.
        int y = Math.min(owner.getHeight(), owner.getSession().getHeight()) - h;
        canvas.setColor(0xFFFFFF);
        canvas.fillRect(0, y, owner.getWidth(), h);
        canvas.setColor(0x000000);
        canvas.setFont(font);
        canvas.drawString(line.toString(), 2, y + 2);
    }
}
