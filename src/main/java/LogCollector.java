/*
 * Gathers system details and user text into a bug report and mails it through a line-based SMTP
 * dialogue. sendBugReport builds a bookmark for the report server, lets an address lookup override
 * its host and port, and calls sendMessage. sendMessage validates its arguments, connects, and
 * walks the SMTP steps in a fixed order through sendAndExpect, which checks the reply-code prefix
 * after each step. The connection and reader fields are set during sendMessage, and the connection
 * is closed and cleared in its finally block. Any Exception or Error there becomes a
 * ConnectionException carrying a localized message.
 */
import java.io.IOException;
import java.util.Date;

public class LogCollector {
	private SecureConnection connection = null;
	private LineChannel reader = null;

	/***************************************************************************
	 * sends a command (if given) and optionally checks the start of the reply.
	 */
	private final void sendAndExpect(boolean expectResponse, String expectStart, String command, UserPrompt bx)
			throws IOException {
		// send a command and wait for reply.
		if (null != command) {
			reader.writeLine(command);
		}
		// With a response expected but no prefix given, the reply line is still read and
		// discarded, which keeps the dialogue in step.
		if (expectResponse) {
			String response = reader.readLine();
			if ((null != expectStart && 0 < expectStart.length()) && !(response.startsWith(expectStart))) {
				throw new IOException("response: '" + response + "' expected to start with: " + expectStart);
			}
		}
	}

	private final String getSystemInfo() {
		StringBuffer str = new StringBuffer();

		// Append all System Defaults
		Object[] defaults = SettingsStore.getDefaults();
		// Index 0 holds the names and index 1 the values, paired by position. The loop runs over
		// the names, so the values need at least as many entries.
		String[] entryNames = (String[]) defaults[0];
		String[] entryValues = (String[]) defaults[1];
		for (int i = 0; i < entryNames.length; i++) {
			str.append(entryNames[i]);
			str.append(" ");
			str.append(entryValues[i]);
			str.append("\n");
		}

		// Append Memory
		Runtime runtime = Runtime.getRuntime();
		str.append("Free Memory: " + runtime.freeMemory());
		str.append("\n");
		str.append("Total Memory: " + runtime.totalMemory());
		str.append("\n");

		// Append Program (name, version)
		str.append("Program: ");
		str.append(SettingsStore.app.getName());
		str.append("\n");
		str.append("Version: ");
		str.append(SettingsStore.app.getVersion());
		str.append("\n");

		return str.toString();
	}

	/***************************************************************************
	 * disconnect.
	 */
	public final void disconnect() {
		// The field is read once into a local, so a concurrent reset to null in sendMessage's
		// finally can't slip in between the check and the close.
		SecureConnection sec = connection;
		if (sec != null) {
			sec.close();
		}
	}

	/**
	 * The system info comes first, then each bug text line followed by a newline; an empty array
	 * yields the system info alone.
	 */
	public final String buildReport(String[] bugText, UserPrompt bx) throws ConnectionException {
		StringBuffer mailContent = new StringBuffer();

		mailContent.append(getSystemInfo());
		for (int i = 0; i < bugText.length; i++) {
			mailContent.append(bugText[i]);
			mailContent.append("\n");
		}
		return mailContent.toString();
	}

	/***************************************************************************
	 * send bug report to server.
	 * 
	 * @param bugText
	 * @param bx
	 * @throws ConnectionException
	 */
	public final void sendBugReport(String bugText, UserPrompt bx) throws ConnectionException {
		Bookmark bookmark = new Bookmark(Bookmark.TYPE_UNKNOWN);
		bookmark.setProperty(Bookmark.KEY_HOST, "smtp.reports.example");
		bookmark.setProperty(Bookmark.KEY_PORT, "2025");
		// The property named after the report host (host or host:port) points the report elsewhere.
		String host = ResourceStreamProvider.address(bookmark.getProperty(Bookmark.KEY_HOST));
		if (host != null) {
			// Example: "relay:587" sets host "relay" and port "587"; a value without a colon
			// changes only the host and keeps port 2025.
			int colon = host.indexOf(':');
			bookmark.setProperty(Bookmark.KEY_HOST, colon < 0 ? host : host.substring(0, colon));
			if (colon >= 0) {
				bookmark.setProperty(Bookmark.KEY_PORT, host.substring(colon + 1));
			}
		}
		sendMessage(bookmark, "reports@reports.example", "anonymous", "reports@reports.example", "bug box", "bugreport", bugText,
				bx);
	}

	private final void sendMessage(Bookmark bookmark, String sender, String senderName, String recipient,
			String recipientName, String subject, String bodyText, UserPrompt bx) throws ConnectionException {
		// Initialize SMTP connection
		ConnectionFactory factory = new SocketConnector(bookmark);
		// The validation sits inside the try, so bad parameters also surface as a
		// ConnectionException.
		try {
			if (null == bookmark || null == sender || 0 >= sender.length() || null == recipient || 0 >= recipient.length()
					|| null == subject || 0 >= subject.length() || null == bodyText) {
				throw new IOException("Invalid parameters.");
			}
			// Empty or missing display names fall back to the bare addresses.
			if (null == senderName || 0 >= senderName.length()) {
				senderName = sender;
			}
			if (null == recipientName || 0 >= recipientName.length()) {
				recipientName = recipient;
			}

			bx.checkCancelled();
			bx.showMessage(Messages.getInstance().getText(202));
			// The connection is stored in the field so that finally and disconnect can close it.
			connection = factory.connect(bx);

			bx.checkCancelled();
			bx.showMessage(Messages.getInstance().getText(201));
			reader = new LineChannel(connection.getInputStream(), new OutputAdapter(
					connection.getOutputStream()), 1, null);

			// receive smtp "welcome" message
			sendAndExpect(true, "220", null, bx);

			// send "HELO" to server
			sendAndExpect(true, "250", "HELO " + bookmark.getProperty(Bookmark.KEY_HOST), bx);
			// clear current transaction
			sendAndExpect(true, "250", "RSET", bx);
			// enter sender's mail address
			sendAndExpect(true, "250", "MAIL FROM:<" + sender + ">", bx);
			// enter recipient's mail address
			sendAndExpect(true, "250", "RCPT TO:<" + recipient + ">", bx);

			// start sending mail body
			sendAndExpect(true, "354", "DATA", bx);

			// sending mail header (to, from, subject)
			sendAndExpect(false, null, "To: " + recipientName + " <" + recipient + ">", bx);
			sendAndExpect(false, null, "From: " + senderName + " <" + sender + ">", bx);
			sendAndExpect(false, null, "Subject: " + subject + "", bx);

			// send date now
			Date date = new Date();
			sendAndExpect(false, null, "Date: " + date.toString(), bx);
			// The empty line ends the mail headers; everything after it is the body.
			sendAndExpect(false, null, "", bx);

			// send contents.
			bx.checkCancelled();
			// The body goes out as written. The lone "." line that follows ends the data section
			// and must be answered with 250, and QUIT must then get 221.
			sendAndExpect(false, null, bodyText, bx);

			// end sending contents.
			sendAndExpect(true, "250", ".", bx);

			// exit server and close connection.
			sendAndExpect(true, "221", "QUIT", bx);
		} catch (Exception e) {
			// Both branches keep the original throwable as the cause.
			throw new ConnectionException(Messages.getInstance().getText(169), e);
		} catch (Error e) {
			throw new ConnectionException(Messages.getInstance().getText(169), e);
		} finally {
			// The connection is closed whether the dialogue succeeds or fails. Close failures are
			// swallowed so they can't replace the exception already being thrown.
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
				}
				connection = null;
			}
		}
	}
}
