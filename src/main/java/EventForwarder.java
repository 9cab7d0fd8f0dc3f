/**
 * Relays movement events to a file list view, asking it to revalidate its items only for
 * directions 0 and 1 and ignoring all others.
 */
class EventForwarder implements CoordinateListener {

	private final FileListView target;

	EventForwarder(final FileListView target) {
		this.target = target;
	}

	public void onMove(final int direction, final int distance) {
		switch (direction) {
			case 0:
			case 1: {
				this.target.revalidateItems();
				break;
			}
		}
	}
}
