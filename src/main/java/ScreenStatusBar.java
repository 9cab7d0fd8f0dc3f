/**
 * The status line of the task runner: a progress value and a detail text (the current path).
 */
public class ScreenStatusBar {

    private int progress;
    private String detail = "";

    public ScreenStatusBar() {
    }

    public void setProgress(int percent) {
        // Clamps into 0..100, so 150 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(100, percent));
    }

    public int getProgress() {
        return progress;
    }

    public void setDetail(String detail) {
        // Null becomes empty, so getDetail never returns null.
        this.detail = detail == null ? "" : detail;
    }

    public String getDetail() {
        return detail;
    }
}
