/**
 * Timed task of an OptionForm while it is shown: after a pause in input it re-checks the form
 * (validation marks and the changed state).
 */
public class DirtyTimer implements TimedTask {
    private final OptionForm form;

    public DirtyTimer(OptionForm form) {
        this.form = form;
    }

    /** Once per refresh delay, a changed form is checked again; the task keeps running. */
    public boolean tick() {
        long now = System.currentTimeMillis();
        // The stamp is reset at each check, so without new input the form is checked at most once
        // per refresh delay.
        if (now - OptionForm.lastEventTimeOf(form) >= form.refreshDelay) {
            OptionForm.setLastEventTime(form, now);
            if (form.hasChanges()) {
                form.validate();
            }
        }
        // True keeps the task running as long as the form is shown.
        return true;
    }

    /** The marks are drawn by the rows themselves. */
    public void draw(Canvas canvas) {
    }
}
