/**
 * Runnable that computes an integer percentage as bytesDone divided by one hundredth of
 * TransferJob.getDuration(transfer) and passes it to the transfer's cache; for example, 5000 of
 * 10000 gives 50.
 */
class ProgressUpdater implements Runnable {

    private final long bytesDone;
    private final TransferJob transfer;

    ProgressUpdater(TransferJob transfer, long bytesDone) {
        this.transfer = transfer;
        this.bytesDone = bytesDone;
    }

    public void run() {
        int perc = (int)(bytesDone / (TransferJob.getDuration(transfer) / 100L));
        TransferJob.getCache(transfer).setPercent(perc, false);
    }
}
