/**
 * Runnable that sets the panel's fill colour and then, about every 100 milliseconds, submits a
 * ProgressUpdater carrying the elapsed time to the device. Once the elapsed time reaches
 * durationMs, it clears doneFlags[1] while holding the array's lock and stops. Interrupted sleeps
 * are ignored. The static getters expose the duration and the panel.
 */
class TransferJob implements Runnable
{
    private final MainApp owner;
    private final StatusPanel cache;
    private final long durationMs;
    private final boolean[] doneFlags;

    TransferJob(MainApp app, StatusPanel panel, long duration, boolean[] flags)
    {
    	owner = app;
        cache = panel;
        durationMs = duration;
        doneFlags = flags;
    }

    public void run()
    {
        long start = System.currentTimeMillis();
        cache.setFillColor(102120);

        do
        {
            long elapsed = System.currentTimeMillis() - start;

            if (elapsed >= durationMs)
            {
                synchronized(doneFlags)
                {
                    doneFlags[1] = false;
                }
                break;
            }

            try
            {
                Thread.sleep(100L);
            }
            catch(Exception exception) { }
            Device.getInstance().submit(new ProgressUpdater(this, elapsed));
        } while(true);
    }

    static long getDuration(TransferJob job)
    {
        return job.durationMs;
    }

    static StatusPanel getCache(TransferJob job)
    {
        return job.cache;
    }
}
