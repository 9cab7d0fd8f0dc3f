//! Holds the application's message strings, looked up by their index.
public class Messages {
	/**
	 * Created eagerly when the class is initialized, so the table is filled before any static
	 * lookup runs. Every static accessor below returns this same object. The JVM runs class
	 * initialization once, even when several threads touch the class first.
	 */
	private static Messages instance = new Messages();

	/**
	 * Get a message string by its index.
	 * @param code the code of the given label.
	 * @return the message stored under that code
	 */
	public static String get(int code) {
		// Delegates to getText on the shared instance. A code outside 0 to 335 therefore throws
		// ArrayIndexOutOfBoundsException instead of returning a default. ArchiveTask relies on
		// this for its rename dialog and errors: get(59) yields "Rename" and get(208) yields
		// "Renaming ...".
		return getInstance().getText(code);
	}
	/**
	 * Returns the eagerly built shared object. It is never null, because the static field is
	 * assigned during class initialization and no shown code reassigns it.
	 */
	public static Messages getInstance() {
		return instance;
	}

	/**
	 * Returns the same object as getInstance, so the two accessors are interchangeable.
	 */
	public static Messages instance() {
		return instance;
	}

	/**
	 * Gives the same result as get(code), since both resolve through getInstance().getText.
	 */
	public static String getEntry(int code) {
		return getInstance().getText(code);
	}

	/**
	 * Instance-side alias of getText, with the same bounds behaviour.
	 */
	public String getString(int code) {
		return getText(code);
	}

	/**
	 * Another alias of getText. Callers holding an instance get identical strings from getString,
	 * getMessage or getText.
	 */
	public String getMessage(int code) {
		return getText(code);
	}
	/**
	 * Indexed by message code. It is protected, so a subclass can read or overwrite entries, for
	 * instance from an overriding init.
	 */
	protected String[] texts;
	/**
	 * Protected, so code outside the class and its package reaches the table only through the
	 * shared instance. A subclass can still construct its own copy.
	 */
	protected Messages() {
		// The length must stay above the highest index that init writes. For example, appending
		// texts[336] without raising this to 337 throws ArrayIndexOutOfBoundsException inside the
		// constructor. The constructor runs from the static field initializer, so that error
		// surfaces as ExceptionInInitializerError the first time the class is used.
		this.texts = new String[336];
		// Runs after the array exists, because init writes straight into it. An overriding init in
		// a subclass runs here, before that subclass's own field initializers and constructor
		// body.
		init();
	}

	public String getText(int code) {
		// There is no bounds or null check: the result is whatever init stored, and negative or
		// too-large codes throw.
		return texts[code];
	}
	/**
	 * Assignments run top to bottom, and that order matters because several entries are built from
	 * earlier ones. Reading a slot that is not yet assigned yields null, and Java string
	 * concatenation turns null into the literal text "null" inside the message.
	 */
	protected void init() {

		// A message's meaning comes only from its index here. Inserting or renumbering entries
		// changes what every caller that passes a fixed number displays, such as ArchiveTask's 59,
		// 95, 98, 135, 208, 223 and 225.
		texts[0] = "Sync completed.";
		texts[1] = "Copy completed.";
		texts[2] = "(OK)";
		texts[3] = "(Fail)";
		texts[4] = "Bookmark";
		texts[5] = "Connect";
		texts[6] = "New Bookmark";
		texts[7] = "Settings";
		texts[8] = "Logs";
		texts[9] = "Sync";
		texts[10] = "Enter Code";
		texts[11] = "Import Binary";
		texts[12] = "Clipboard";
		texts[13] = "Send Email";
		texts[14] = "Password";
		// Referenced by texts[92] and texts[137] through concatenation, so rewording this entry
		// changes those two messages as well.
		texts[15] = "Misc. Settings";
		texts[16] = "File Filter";
		texts[17] = "SSH Known Hosts";
		texts[18] = "SSH Keys";
		texts[19] = "SSL Certificates";
		texts[20] = "Proxies/Gates";
		texts[21] = "Exit";
		texts[22] = "Exit Help";
		texts[23] = "Minimize";
		// Referenced by texts[93] and texts[119], which quote this command name, so it must be
		// assigned before both.
		texts[24] = "Help";
		texts[25] = "About";
		texts[26] = "Select";
		texts[27] = "Cancel";
		texts[28] = "Never";
		texts[29] = "View Logs";
		texts[30] = "Ok";
		texts[31] = "Activate/Enter Key";
		texts[32] = "Back";
		texts[33] = "Send Logs";
		texts[34] = "Clear Logs";
		texts[35] = "Clear Download Cache";
		texts[36] = "Import Settings";
		texts[37] = "Export Settings";
		texts[38] = "Properties";
		texts[39] = "Save";
		texts[40] = "Delete";
		texts[41] = "Edit";
		texts[42] = "Connect";
		texts[43] = "New";
		texts[44] = "Copy";
		texts[45] = "Start";
		texts[46] = "Cut";
		texts[47] = "Paste";
		texts[48] = "New Directory";
		texts[49] = "New Connection";
		texts[50] = "Filter";
		texts[51] = "Filter Off";
		texts[52] = "Directory Up";
		texts[53] = "Enter Directory";
		texts[54] = "Disconnect/Close";
		texts[55] = "Switch View";
		texts[56] = "Options";
		texts[57] = "Select All";
		texts[58] = "Deselect All";
		// ArchiveTask passes this as the title of its rename input dialog.
		texts[59] = "Rename";
		texts[60] = "Open File";
		texts[61] = "Open with ..";
		texts[62] = "Import File";
		texts[63] = "Export Here";
		texts[64] = "Set Basedir";
		texts[65] = "Bookmark Folder";
		texts[66] = "Go To Directory";
		// Quoted inside texts[119], which tells the user which button confirms a new password.
		texts[67] = "Apply";
		texts[68] = "New SFTP";
		texts[69] = "New Term";
		texts[70] = "Font +/-";
		texts[71] = "Edit Macro";
		texts[72] = "Select Macro";
		texts[73] = "License Key Import";
		texts[74] = "Please enter your license key:";
		texts[75] = "Trial period expired or license invalid.";
		texts[76] = "Error";
		texts[77] = "Warning";
		texts[78] = "Confirm";
		texts[79] = "Profile";
		texts[80] = "Click to edit";
		texts[81] = "[empty]";
		texts[82] = "Do you really want to close the application?";
		texts[83] = "Invalid key length.";
		texts[84] = "Invalid character:";
		texts[85] = "Invalid characters:";
		texts[86] = "hours left";
		texts[87] = "days left";
		texts[88] = "Protocol";
		texts[89] = "Choose Target";
		texts[90] = "Please enter your password.";
		texts[91] = "Please make sure that you set the required permissions for this application. You should enable read and write access to user data and the network.";
		// Embeds texts[15], so the result reads "... within the Misc. Settings section of this
		// application."
		texts[92] = "You can modify the networking options within the " + texts[15] + " section of this application.";
		// Wraps texts[24] in single quotes, giving "There is a 'Help' command available ...".
		texts[93] = "There is a '" + texts[24] + "' command available for almost every screen.  Find more documentation at http://www.product-docs.example/";
		texts[94] = "Cannot edit locked bookmark";
		// ArchiveTask throws this when the new name is empty after trimming.
		texts[95] = "Incomplete or invalid input.";
		texts[96] = "Input has changed. Save changes?";
		texts[97] = "Bookmark Name";
		// ArchiveTask shows this as the prompt of its rename dialog, pre-filled with the entry's
		// current short name.
		texts[98] = "Please enter the new name.";
		texts[99] = "New Directory";
		texts[100] = "Conflict";
		texts[101] = "An item of that name already exists, overwrite?";
		texts[102] = "That bookmark is write protected and cannot be modified.";
		texts[103] = "Really remove this item?";
		texts[104] = "Really remove these items?";
		texts[105] = "Item removed.";
		texts[106] = "Item not removed.";
		texts[107] = "Item saved.";
		texts[108] = "Item not saved.";
		texts[109] = "Filter String";
		texts[110] = "Remove filter: ";
		texts[111] = "Password applied.";
		texts[112] = "Disconnect from ..";
		texts[113] = "Referenced bookmark required for sync operation not found: ";
		texts[114] = "Next sync operation scheduled at ";
		// The trailing space is part of the text, so any word joined directly after it stays
		// separated. The same holds for the other entries here that end in a space or ": ".
		texts[115] = "All ";
		texts[116] = "Files";
		texts[117] = "Directories";
		texts[118] = "Is Regex";
		// Pulls in texts[67] and texts[24], so the sentence names the 'Apply' and 'Help' commands.
		// This works only because both are assigned earlier.
		texts[119] = "Enter your new password and click '" + texts[67] + "'.  Do not forget this password or you will not be able to access this application! Click on '" + texts[24] + "' for more info.";
		texts[120] = "You have modified the file locally. Do you want to upload the changed file to the remote file system?";
		texts[121] = "You have modified the local copy of a file that has been changed on the remote file system, too! Continue upload and overwrite remote version?";
		// Repeated inside texts[123], so renaming this bookmark label changes that warning too.
		texts[122] = "Memory Card";
		// Built from texts[122], giving "No bookmark named 'Memory Card' found. ...".
		texts[123] = "No bookmark named '" + texts[122] + "' found.  This bookmark is required to cache the file locally before it can be opened with another program.";
		texts[124] = "You do not have write access to ";
		texts[125] = "Failed to locate message program that can handle attachments.";
		texts[126] = "Failed to start Email program.";
		texts[127] = "Permission denied to open file: ";
		texts[128] = "No program found that could handle given file: ";
		texts[129] = "Problem opening file: ";
		texts[130] = "This will remove all the source files once the copy process is complete.  You want to continue?";
		texts[131] = "Could not cache file because cache initialization failed.  Maybe no memory card available?";
		texts[132] = "Cache size to small for file: ";
		texts[133] = "Directory created: ";
		texts[134] = "Link target not found for: ";
		// ArchiveTask raises this in two cases: when the entry is the file system root, and when
		// the normalized new name is a lone "/".
		texts[135] = "Cannot write in file system root.";
		// Quoted inside texts[137], so its wording appears in that warning.
		texts[136] = "Copy Fingerprint Check";
		// Spans two source lines. The escaped quotes make the result read "Copy Fingerprint Check"
		// is enabled in the "Misc. Settings" section, built from texts[136] and texts[15].
		texts[137] = "\"" + texts[136] + "\" is enabled in the \"" + texts[15] +
				"\" section. This may cause false errors on some servers that have problems with a download request that closely follows an upload request!";
		texts[138] = "Font Size";
		texts[139] = "Log Level";
		texts[140] = "Network";
		texts[141] = "Top level directory reached. Disconnect?";
		texts[142] = "Pause When Minimized";
		texts[143] = "Enable Bug Reports";
		texts[144] = "Please type in the directory path that you want to enter:";
		texts[145] = "Vibrate";
		texts[146] = "Exit Option";
		texts[147] = "Reverse Softbuttons";
		texts[148] = "QWERTY/Z Keyboard";
		texts[149] = "Single Tap";
		texts[150] = "File Cache Size (MB)";
		texts[151] = "Connector Options";
		texts[152] = "Drag Start Tolerance";
		texts[153] = "Source Bookmark";
		texts[154] = "Target Bookmark";
		texts[155] = "Name";
		texts[156] = "Autostart";
		texts[157] = "Confirm Overwrite";
		texts[158] = "Confirm Delete";
		texts[159] = "Move Files";
		texts[160] = "Repeat";
		texts[161] = "Copy";
		// The text for one selection; the next entry is the plural form for several selections.
		texts[162] = "selection to";
		texts[163] = "selections to";
		texts[164] = "on";
		texts[165] = "on this device";
		texts[166] = "Invalid password!";
		texts[167] = "Info";
		texts[168] = "SSH Passphrase required.";
		texts[169] = "Failed to send bug report.";
		texts[170] = "Accept the following certificate?";
		texts[171] = "Max retry count reached. ";
		texts[172] = "Failed to read from file. ";
		texts[173] = "Failed to write to file. ";
		texts[174] = "Copying failed.";
		texts[175] = "Copy target has to be directry.";
		texts[176] = "Target not found or no socket connections supported.";
		texts[177] = "Permission denied to open socket connection. Please check if the program is allowed to make connections.";
		texts[178] = "Error opening socket.";
		texts[179] = "Fingerprint MD5";
		texts[180] = "Fingerprint MD5 (Bubble Babble)";
		texts[181] = "Fingerprint SHA1";
		texts[182] = "Fingerprint SHA1 (Bubble Babble)";
		texts[183] = "WARNING: REMOTE HOST IDENTIFICATION HAS CHANGED! IT IS POSSIBLE THAT SOMEONE IS DOING SOMETHING NASTY! Someone could be eavesdropping on you right now (man-in-the-middle attack)! It is also possible that the host key has just been changed.  Accept this key?";
		texts[184] = "The authenticity of the remote host can't be established. Are you sure you want to continue connecting?";
		texts[185] = "Failed to create directory.";
		texts[186] = "Failed to open file for reading.";
		texts[187] = "Failed to open file for writing.";
		texts[188] = "File not open.";
		texts[189] = "Failed to rename file or directory.";
		texts[190] = "Failed to remove directory.";
		texts[191] = "Protocol error.";
		texts[192] = "";
		texts[193] = "Client and server not compatible.";
		// Copied by reference into texts[195] below. Changing this slot after that line would
		// leave texts[195] holding the old string.
		texts[194] = "Failed to open tunnel.";
		// Stores the reference held in texts[194] at this moment, so both codes display the same
		// tunnel failure text.
		texts[195] = texts[194];
		texts[196] = "Remote server closed connection.";
		texts[197] = "Access denied.";
		texts[198] = "Checking Cache ...";
		texts[199] = "Clearing Cache ...";
		texts[200] = "Loading ...";
		texts[201] = "Sending ...";
		texts[202] = "Connecting ...";
		texts[203] = "Listing ...";
		texts[204] = "Opening ...";
		texts[205] = "Preparing ...";
		texts[206] = "Stopping ...";
		texts[207] = "Saving ...";
		// ArchiveTask sets this as its status message just before resolving the target path of a
		// rename.
		texts[208] = "Renaming ...";
		texts[209] = "Removing ";
		texts[210] = "Creating directory ";
		texts[211] = "Get current directory ...";
		texts[212] = "Disconnecting ...";
		texts[213] = "Done.";
		texts[214] = "Copying ";
		texts[215] = "Exporting ...";
		texts[216] = "Importing ...";
		texts[217] = "Getting attributes ...";
		// Shared with texts[239], so editing this wording changes both codes.
		texts[218] = "File or directory not found: ";
		texts[219] = "Connected to ";
		texts[220] = "Failed.";
		texts[221] = "Connections closed: ";
		texts[222] = "Removing complete.";
		// ArchiveTask stores this as its title once the file system rename call returns.
		texts[223] = "Renaming complete.";
		texts[224] = "File or directory already exists.";
		// ArchiveTask throws this when the target name already exists and differs from the current
		// name by more than letter case.
		texts[225] = "224 Renaming failed.";
		texts[226] = "Copying complete.";
		texts[227] = "Moving complete.";
		texts[228] = "Bookmark saved.";
		texts[229] = "Saved.";
		texts[230] = "Canceled by user.";
		texts[231] = "New base directory has been set to: ";
		texts[232] = "License valid, thank you for your purchase.";
		texts[233] = "Invalid key code!";
		texts[234] = "Failed to get license key, please try again in a few moments.";
		texts[235] = "Failed to get license key! ";
		texts[236] = "File imported.";
		texts[237] = "File import failed.";
		texts[238] = "Failed to check if file or directory exists.";
		// Takes the string assigned to texts[218], so both codes show the same not-found prefix.
		texts[239] = texts[218];
		texts[240] = "Failed to get file attributes. ";
		texts[241] = "Failed to get working directory. ";
		texts[242] = "Failed to establish connection.";
		texts[243] = "Failed to delete file or directory.";
		texts[244] = "Failed to list directory contents.";
		texts[245] = "This is the visible name of the bookmark.";
		texts[246] = "Enter the host name of the remote server here. This can be an IP address or a domain name such as www.example.com";
		texts[247] = "The port number that the remote service is listening on.";
		texts[248] = "Enter your login name here.";
		// The \n escapes put each sentence on its own line when the help text is shown.
		texts[249] = "If you leave this blank you will be prompted to enter your password when connecting.\nThe password will be cached as long as the app is running. \nThe password will only be saved when you create a bookmark and enter your password here.";
		texts[250] = "Specify a path to the default directory that you will enter when connecting.\n\nIf you use this as a bookmark for Sync setups then this field will define the source/target directory.";
		texts[251] = "You can select a previously defined file filter to be enabled when connected.";
		// Each doubled backslash in the source becomes one backslash in the message, so the
		// example share path is shown with two leading backslashes and single separators.
		texts[252] = "The name of the SMB share. If you have the following SMB URL: \\\\123.123.123.123\\mysharedfolder then you would enter 'mysharedfolder' here.";
		texts[253] = "The primary domain, if any.";
		texts[254] = "Enable this to use ZLib compression for all transferred data.";
		texts[255] = "Enable this to send keepalive messages to make sure the connection is not dropped due to inactivity.";
		texts[256] = "If you have previously imported a private key file you can use it here as your authentication method for this server.  You can import a key file in the Settings section.";
		texts[257] = "Enable this setting if you want to secure the communication with the SSL/TLS protocol.";
		texts[258] = "Enable compression of transferred data.  This will only work if supported by the remote server.";
		texts[259] = "";
		texts[260] = "This is the visible name of this configuration.";
		texts[261] = "You can use a previously defined file filter to only copy files and directories that match the filter's properties.";
		texts[262] = "If enabled the sync task will be started immediately after application startup.";
		texts[263] = "Enable this to be asked for permission when the sync process detects a file that is going to be overwritten.";
		texts[264] = "Enable this to be asked for permission when the sync process detects a file that needs to be removed on the target file system. Not required for 'Copy' and 'Move' profiles.";
		texts[265] = "To disable set this value to zero.  Any value above zero will enable repeated synchronization. The specified number of minutes will be paused between each synchronization run. This is useful if you want to synchronize in the background while waiting for file system updates.";
		texts[266] = "Select a bookmark that points to the source directory.";
		texts[267] = "Select a bookmark that points to the target directory.";
		// The \n\n escapes leave a blank line between the Copy, Move and Mirror descriptions.
		texts[268] = "The profile describes the synchronization behavior.\n\nCopy: Files from the source will be copied to the target. Updated files from the source will overwrite old versions on the target.\n\nMove: The sources will be copied to the target and will be removed from the source after a successful copy process.\n\nMirror: Files from the source will be copied to the target. Updated files from the source will overwrite old versions on the target. Files that exist on the target but do not exist on the source will be removed from the target!";
		texts[269] = "Enable secure data transfer using the SSL/TLS protocol. Note that only the control connection will be encrypted. No data channel connections will be encrypted! ";
		texts[270] = "This option only makes sense if you also enable SSL/TLS. If you enable CCC, the encryption will only be applied during the login sequence. This might be required by some firewalls.  ";
		texts[271] = "Enable compression of the FTP data channel if supported by the remote server.  It is generally not recommended to enable this feature.";
		texts[272] = "The FTP protocol has no well defined format for directory listings. That is why multiple formats are used by different servers. Unless you run into trouble you should leave this setting to AUTO. This application will try to detect the proper format and you should be fine. In case you run into problems you could ask your server administrator for the proper setting.";
		texts[273] = "Change font and icon size used within this application.";
		texts[274] = "By default this is disabled.  If you encounter problems you can set a log level and view the debugging output by following a new menu entry in the main menu.  In that case DEBUG is recommended.  TRACE most likely is too verbose.";
		texts[275] = "Please check your data plan contract or contact your carrier for the terms of data transfer usage.  It is possible that not all given access methods are covered by your data plan and you end up paying extra money to your carrier!  If your device is connected to a BES you are well advised to set the switch to DEFAULT or BES/MDS.  Depending on the BES security policies you could otherwise run into the famous split-pipe problem.";
		texts[276] = "If enabled all file transfer tasks are paused (not disconnected!) if the application is minimized and running in the background.";
		texts[277] = "If  the log level is set to anything other than NO_LOG and you run into exceptions you will be asked if you want to send a bug report to the developer.  You can disable this behavior here. Note that these reports are anonymous and there is no reply.";
		texts[278] = "If enabled, the source and the target file of each copy operation will be downloaded and compared.  This can be used as a general safety mechanism for 'move' operations.  Note that this doubles the amount of transferred data!";
		texts[279] = "Enable or disable tactile feedback of user controls.";
		texts[280] = "Move the negative soft button (back/exit) to the other side.";
		texts[281] = "By default a single-tap on a folder will open it. On some touchscreen devices this can happen accidentally when browsing a long list of files. When disabled you need to double-tap a folder, or long-tap and select the command to enter.";
		texts[282] = "Enable this if you want an 'Exit' option on every major menu.  This option allows you to exit the application quickly.";
		texts[283] = "When pressing 'Open' on a file of a remote file system that file is downloaded and cached locally on the SDCard.  This value configures the maximum allowed size in MB of this file cache. Not available on every device.";
		texts[284] = " Only available if this is a touchscreen device. This value defines the screen width/height in percent that the pointer has to move before a drag event is fired.  You can increase this value if your screen is very sensitive and you have problems pressing buttons.";
		texts[285] = "Option for the advanced user/developer.  It is recommended to leave this blank.";
		// The \n\n escapes separate the description for a plain filter string from the one for a
		// regular expression. The quoted sample input is part of the displayed text.
		texts[286] = "If 'Is Regex' is not enabled:\n\nOne or more character sequences that this application will look for in file names.  These sequences are separated by a space character.  The character sequences are case sensitive. The sample input 'pinky brain' (without the quotes) would match any file or directory name that contains 'pinky' or 'brain'.\n\nIf 'Is Regex' is enabled:\n\nThe filter string is interpreted as one regular expression.  This is an option for the advanced user who requires more complicated filtering.  The regular expression syntax is documented here: http://jakarta.apache.org/regexp/apidocs/org/apache/regexp/RE.html .";
		texts[287] = "If this is selected all file names will run through this filter.  Files that match the filter string will be shown.  Files that don't match will not be shown.  If this setting is not enabled all files will be shown.";
		texts[288] = "Same behaviour as 'Files' but for directories.";
		texts[289] = "Enable or disable interpretation of the filter string as a regular expression.";
		texts[290] = "Upload";
		texts[291] = "Entering parent directory.";
		// Yes and No sit at consecutive codes 292 and 293.
		texts[292] = "Yes";
		texts[293] = "No";
		texts[294] = "browse file systems";
		texts[295] = "configure this app";
		texts[296] = "setup/start sync";
		texts[297] = "send bugreport";
		texts[298] = "browse local files";
		texts[299] = "access remote servers";
		texts[300] = "bookmark";
		texts[301] = "server type";
		texts[302] = "protect this app";
		texts[303] = "several settings";
		texts[304] = "setup file filter";
		texts[305] = "setup gate server";
		texts[306] = "known ssh servers";
		texts[307] = "import private keys";
		texts[308] = "accepted SSL/TLS certs";
		texts[309] = "profile: ";
		texts[310] = "import key file";
		texts[311] = "enter character code";
		texts[312] = "Base directory reached. Disconnect?";
		texts[313] = "Buffer Off";
		texts[314] = "Buffer On";
		texts[315] = "Send ENTER";
		texts[316] = "Enable this setting to send the configured ENTER character(s) after the macro characters. This can be CR, LF or CRLF, depending on your bookmark setup.";
		texts[317] = "Title";
		texts[318] = "The visible name in the macro listing.";
		texts[319] = "Command";
		// The source doubles each backslash, so the user sees \e, \a and \c as literal
		// two-character sequences rather than control characters.
		texts[320] = "The characters that will be sent to the terminal. You can insert modifier keys that affect the following character by escaping them: ESC: \\e ALT: \\a or CTRL: \\c ";
		texts[321] = "Choose 'Default' for a normal dimension of 80 columns and 24 rows. 'Landscape Fit' will try to fit the dimension to fill the screen in landscape orientation, considering the used font size as well. Similar for 'Portrait Fit'";
		texts[322] = "Select the character(s) that will be sent when you press the enter key.";
		texts[323] = "Select the character that will be sent when you press the delete key.";
		texts[324] = "Choose your preferred terminal color scheme.";
		texts[325] = "Select the character encoding. UTF-8 is the default for most modern systems.";
		texts[326] = "The item that you want to remove is used by at least one bookmark or sync setup. Remove it anyway?";
		texts[327] = "The item that you want to modify is used by at least one bookmark or sync setup. You may want to update them, too. Continue with editing?";
		texts[328] = "Configured file filter could not be found. please check your configuration before running this task.";
		texts[329] = "Native Input";
		texts[330] = "If you have problems with this form and only have an URL that describes your connection target, then you can enter this URL here. The URL will be parsed and applied to the form, if it is well formed.";
		texts[331] = "Invert Filter";
		texts[332] = "Enable this to match files/dirs with names that do NOT match the above pattern. This does not affect the Dirs/Files selection below.";
		texts[333] = "Lock Viewport";
		texts[334] = "Unlock Viewport";
		// The last entry fills index 335, the final slot of the 336-element array. A new message
		// therefore needs both the next index and a larger array size in the constructor.
		texts[335] = "open term+files";

	}
}
