/**
 * The status line of the task runner: a progress value and a detail text (the current path).
 */
public class ScreenStatusBar {

    public ScreenStatusBar() {
        throw new RuntimeException("GAP: ScreenStatusBar.<init>");
    }

    public void setProgress(int percent) {
        throw new RuntimeException("GAP: ScreenStatusBar.setProgress");
    }

    public void setDetail(String detail) {
        throw new RuntimeException("GAP: ScreenStatusBar.setDetail");
    }
}
