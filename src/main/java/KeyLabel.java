/**
 * Holds a key character, an enabled flag and a display label. The enabled flag defaults to whether
 * the tab switcher is active. DEL and BS are both turned into one key: DEL when the KEY_ON_DELETE
 * setting is "DELETE", otherwise BS. The label is "DEL", "BS", "ENTER" for NL or CR, "<n>" for
 * other codes below 32 (9 gives "<9>"), or else the character itself.
 */
class KeyLabel {
	final boolean enabledFlag;

	final String label;

	final char key;
	
	private final TextEditorPanel owner;

	public KeyLabel(TextEditorPanel owner,char key) {
		this(owner,key, owner.getSession().getTabSwitcher().isActive());
	}

	public KeyLabel(TextEditorPanel owner,char key, boolean enabled) {
		super();
		this.owner = owner;
		this.enabledFlag = enabled;
		if (key == (char) Constants.DEL || key == (char) Constants.BS) {
			if (TextEditorPanel.settingsOf(owner).getProperty(Bookmark.KEY_ON_DELETE).equals("DELETE")) {
				key = (char) Constants.DEL;
			} else {
				key = (char) Constants.BS;
			}

		}
		this.key = key;

		if (this.key == (char) Constants.DEL) {
			label = "DEL";
		} else if (this.key == (char) Constants.BS) {
			label = "BS";
		} else if (this.key == (char) Constants.NL || this.key == (char) Constants.CR) {
			label = "ENTER";

		} else if (key < 32) {
			label = "<" + (int) key + ">";

		} else {
			label = "" + key;
		}
	}
}
