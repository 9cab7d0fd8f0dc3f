/**
 * Acts only when the registry selects the container: a selected container is deselected and
 * repainted, otherwise its command menu toggles.
 */
class ToggleListener extends Widget {
	private final TerminalContainer tree;

	ToggleListener(TerminalContainer tree, String title) {
		super(title);
		this.tree = tree;		
	}
	public void handleEvent(Event event) {	
		if (TerminalContainer.getContainerRegistry(tree).isSelected((ContainerListener) tree)) {
			if (tree.isSelected()) {
				tree.deselect();
				tree.repaint();				
			} else {				
				tree.toggleCommandMenu();
			}
		}
	}	
}
