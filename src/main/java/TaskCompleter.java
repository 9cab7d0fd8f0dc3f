/**
 * Runnable that sets the NavigateTask browser's selection from the task's source and target, then
 * calls setReady(false) on that browser.
 */
class TaskCompleter implements Runnable {

    private final NavigateTask owner;

    TaskCompleter(NavigateTask owner) {
        this.owner = owner;
    }

    public void run() {
        NavigateTask.getBrowser(owner).setSelection(NavigateTask.getSource(owner), NavigateTask.getTarget(owner));
        NavigateTask.getBrowser(owner).setReady(false);
    }
}
