/**
 * Watches a running task and forces it to stop once the timeout
 * has passed or a stop was requested.
 */
public class ProgressListener implements Runnable {
    /**
     * Set only through requestStop, which requestStopOf calls; run checks it once per 300 ms pass.
     */
    private boolean stopRequested = false;
    private UiCommand task;
    private long startTime;
    /**
     * Set to true in the finally block under the app lock, whichever way run ends.
     */
    boolean finished = false;

    /** the stop-button timeout for tasks. */
    private double timeoutMillis = 12000;
    /**
     * Counts every forceStop call, including repeated ones that do nothing, and tags the log
     * lines.
     */
    int stopCount = 0;
    /**
     * Makes sure task.terminate runs at most once, however many paths call forceStop.
     */
    private boolean forcedStopDone = false;
    
    ProgressListener(UiCommand task) {
        this.task = task;
    }
    
    private void requestStop() {
        stopRequested = true;
    }
    
    public void run() {
        final AppInstance app = AppInstance.getInstance();
        double timeout = 0;
        int i;

        try {
            // The timeout is measured from this moment, before the polite stop request.
            this.startTime = System.currentTimeMillis();
            // The task is first only asked to stop; terminate comes later, on timeout, on a stop
            // request or when it is no longer the app's current task.
            task.requestStop();

            synchronized(AppInstance.lockOf(app)) {
                // If another task has already become current, the task is terminated at once
                // without touching the progress bar.
                if(AppInstance.currentTaskOf(app) != task) {
                    forceStop();
                    return;
                }
                app.getProgress().setPercent(-1, false);
                app.getProgress().setFillColor(0xff4848);
                i = 0;
            }
            // timeout holds the elapsed milliseconds; after 6000 ms the bar shows 100 * 6000 /
            // 12000 = 50 percent, and the loop ends once 12000 ms have passed.
            while(timeout < timeoutMillis) {
                timeout = System.currentTimeMillis() - startTime;
                try {
                    Thread.sleep(300);
                } catch(Exception ignored) {
                }
                if(timeoutMillis > 0 && timeout > 0) {
                    int percent = (int)(100 * timeout / timeoutMillis);
                    // The bar is only updated when the whole percent changes, which limits how
                    // often the app lock is taken.
                    if(percent != i) {
                        synchronized(AppInstance.lockOf(app)) {
                           if(AppInstance.currentTaskOf(app) != task) {
                               forceStop();
                               return;
                           }
                           app.getProgress().setPercent(percent, false);
                           i = percent;
                        }
                    }
                }
                // A task that finished on its own is not terminated; the finally block still runs.
                if(task.isFinished()) {
                    return;
                }
                if(stopRequested) {
    	            forceStop();
    	            return;
                }
            }
    
            forceStop();
            return;
        } finally {
            synchronized(AppInstance.lockOf(app)) {
                // The bar is only reset while this task is still current, so a newer task's bar is
                // left alone.
                if(AppInstance.currentTaskOf(app) == task) {
                    app.getProgress().setPercent(-1, false);
                }
                finished = true;
            }
            System.out.println("end of stopper thread");
        }
    }
    
    /**
     * Do it once.
     */
    private void forceStop() {
        // The index is taken before the early return, so repeated calls still advance the counter.
        int index = stopCount++;
        if(forcedStopDone) {
            return;
        }
        forcedStopDone = true;
        
        System.out.println("call to stopTaskFatal begin " + index);
        try {
        	task.terminate();
        } catch(Throwable t) {
            if(AppInstance.getLogger().isErrorEnabled()) {
                AppInstance.getLogger().errorCause("problem forcing stop.", t);
            }
        }
        System.out.println("call to stopTaskFatal end " + index);
    }

    static void requestStopOf(ProgressListener listener) {
        listener.requestStop();
    }
}
