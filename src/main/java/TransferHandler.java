public interface TransferHandler {
	/**
	 * Per-item checks and actions may throw ConnectionException; process over a whole selection
	 * does not.
	 */
	public boolean checkTarget(FileEntry selectedItem, UserPrompt userPrompt) throws ConnectionException;
	
	public void apply(FileEntry selectedItem, UserPrompt userPrompt) throws ConnectionException;
	
	public void reset();
	
	public void process(FileEntry[] selection, boolean scheduled, UserPrompt userPrompt);
	
	public MediaStreamer getContext();
}
