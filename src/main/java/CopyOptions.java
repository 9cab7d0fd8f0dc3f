/**
 * How a copy or sync runs: the mode (0 copy, 1 move, 2 mirror) and whether overwriting and
 * deleting ask first. Both confirmations are on until a "Yes All" answer turns them off.
 */
public class CopyOptions {

    private static final String[] NAMES = { "Copy", "Move", "Mirror" };

    /**
     * The mode is fixed at construction, while both confirmations may change during a run.
     */
    private final int mode;

    /**
     * Cleared by a "Yes All" answer, so later overwrites in the same run go ahead without asking.
     */
    private boolean confirmOverwrite = true;

    private boolean confirmDelete = true;

    public CopyOptions(int mode) {
        this.mode = mode;
    }

    /**
     * The name of a mode, as shown and stored by the sync profile form.
     */
    public static String getName(int mode) {
        // mode must be 0 to 2. Any other value throws ArrayIndexOutOfBoundsException.
        return NAMES[mode];
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Move: each source file is deleted once it has been copied.
     */
    public boolean isForceCopy() {
        return this.mode == 1;
    }

    /**
     * Mirror: target entries missing on the source are deleted.
     */
    public boolean isDeleteExtra() {
        return this.mode == 2;
    }

    public boolean isConfirmOverwrite() {
        return this.confirmOverwrite;
    }

    public void setConfirmOverwrite(boolean confirmOverwrite) {
        this.confirmOverwrite = confirmOverwrite;
    }

    public boolean isConfirmDelete() {
        return this.confirmDelete;
    }

    public void setConfirmDelete(boolean confirmDelete) {
        this.confirmDelete = confirmDelete;
    }
}
