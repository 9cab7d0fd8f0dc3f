/**
 * Named view whose refresh does nothing.
 */
class BlankOverlay extends NamedBase {

	private final Owner owner;

	BlankOverlay(Owner owner, String name) {
		super(name);
		this.owner = owner;
	}

	protected void onRefresh() {
	}
}
