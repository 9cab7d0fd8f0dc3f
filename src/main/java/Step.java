/**
 * One operation run on selected file entries, possibly prompting the user.
 */
public interface Step {
	void execute(FileEntry[] selectedItems, UserPrompt user) throws ConnectionException;
}
