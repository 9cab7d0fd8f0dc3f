/**
 * Operations for moving selected file entries: cache checks, single and batch transfers, aborting,
 * and creating a media streamer.
 */
public interface TransferHandler {
	public boolean canCache(FileEntry selectedItem, UserPrompt userPrompt) throws ConnectionException;
	
	public void transfer(FileEntry selectedItem, UserPrompt userPrompt) throws ConnectionException;
	
	public void abort();
	
	public void handleTransfer(FileEntry[] selection, boolean scheduled, UserPrompt userPrompt);
	
	public MediaStreamer createStreamer();
}
