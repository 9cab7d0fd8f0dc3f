/*
 * Contract through which the application reaches its platform. It covers sessions, connections and
 * file systems, storage and three logs, a timer, sending raw packets and bytes, listener
 * registration, and a screen stack with current, root, set and push operations.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

public interface PlatformContext {

	String getPlatformName();

	ByteSink getSlot(int i);

	Entry getEntry(int i);

	long[] getSizes();

	ConnectionFactory openSession(Bookmark s) throws ConnectionException;

	void reset();

	void setLabel(String string);

	String readToken() throws ConnectionException;

	void flush();

	Connection2 createStream(UserPrompt prompt);

	InputStream wrapInput(InputStream in);

	void shutdown();

	Crypter createReader(byte[] bytes);

	Timer getTimer();

	void setHost(String host);

	Encryptor getConfig();

	AttributeProvider getStorage();

	AddressBookFile getPrimaryLog();

	AddressBookFile getSecondaryLog();

	AddressBookFile getErrorLog();

	AbstractFileSystem getFactory(Bookmark bookmark) throws ConnectionException;
	
	boolean isActive();
	
	String getLocale();
	
	void setEnabled(boolean enabled);

	void connect(String profile) throws ConnectionException;
	
	boolean sendPacket(byte[]  packet) throws IOException;

	void writeBytes(byte[] data);
	
	void register(UserPrompt prompt, ConnectionListener context);

	boolean isReady();

	void start();
	
	Screen getCurrentScreen();
	
	Screen getRootScreen();
	
	void setScreen(Screen screen);
	
	void refresh();
	
	void pushScreen(Screen screen);
}
