/**
 * Ignoring width and height, rebuilds the page's content, wraps it with ContentWrapper and stores
 * it back; nothing happens while the content is null.
 */
class ResizeListener implements CommandListener {
		
	private final DeleteOptionsPage source;
	private final TreeNode sourceNode;

	ResizeListener(DeleteOptionsPage source, TreeNode sourceNode) {
		this.source=source;
		this.sourceNode=sourceNode;
	}

	public void onCommand(int width, int height) {
		if (DeleteOptionsPage.getContent(source)!=null) {
			DeleteOptionsPage.setContent(source,ContentWrapper.wrap(source.rebuild(DeleteOptionsPage.getContent(source))));
		}
	}
}
