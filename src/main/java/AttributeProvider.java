/**
 * Declares a lookup contract: name and type arrays, properties, per-entry attributes fetched with
 * a UserPrompt for progress, SshKey info read and written by key name, and values looked up by
 * index or name. Most calls may throw ConnectionException.
 */
public interface AttributeProvider {

	public abstract String[] getNames();

	public abstract String[] getTypes();

	public abstract String[] getProperties() throws ConnectionException;

	public abstract String getAttribute(FileEntry entry, UserPrompt progress) throws ConnectionException;

	public abstract SshKey getInfo(String keyName) throws ConnectionException;

	public abstract void setInfo(String keyName, SshKey keyValue) throws ConnectionException;

	public abstract String getValueByIndex(int destinationIndex, UserPrompt uiFactory) throws ConnectionException;

	public abstract String getValueByName(String inputName, UserPrompt progress) throws ConnectionException;

	public abstract String getNameByIndex(int pos);

}
