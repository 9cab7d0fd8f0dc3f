/**
 * Timed task of an OptionForm while it is shown: after a pause in input it re-checks the form
 * (validation marks and the changed state).
 */
public class DirtyTimer implements TimedTask {
    private final OptionForm form;

    public DirtyTimer(OptionForm form) {
        this.form = form;
    }

    public boolean tick() {
        throw new RuntimeException("GAP: DirtyTimer.tick");
    }

    public void draw(Canvas canvas) {
        throw new RuntimeException("GAP: DirtyTimer.draw");
    }
}
