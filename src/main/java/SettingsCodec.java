/*
 * Exports application settings to encrypted Base64 text and imports them back. exportSettings
 * serialises each category into typed records: one type byte, a four-byte size, and a table
 * written by AddressBookFile. It prefixes the total length and passes the result to encryptData,
 * which puts a random 512-byte salt in front of ciphertext keyed from a password. importSettings
 * strips separators, decodes the text, and lets decryptData try the empty password before
 * prompting. It then replays each record into its store, adding bookmarks, filters and SignOn
 * entries only when their name or pattern is new.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class SettingsCodec {

	/**
	 * Record type bytes. The import switch matches on these values, so they must stay stable for
	 * data already exported.
	 */
	private final int typeBookmark= 0;
	private final int typeFilter= 1;
	private final int typeBookmark2= 2;
	
	private final int typeMenuKeys= 3;
	
	private final int typeKeys= 4;

	private final int typeLongSetting= 5;
	
	/**
	 * Length of the random salt written before the ciphertext; decryptData reads back the same
	 * number of bytes.
	 */
	final int bufferSize= 512;
	
	/**
	 * Returns null if anything fails, including when the user cancels the password prompt; the
	 * error is only printed. Record order: bookmarks, filters, menu keys, SignOn entries, keys,
	 * then the single long setting.
	 */
	public String exportSettings(UserPrompt prompt) {
		String encodedSettings= null;

		try {
			ByteArrayOutputStream block= new ByteArrayOutputStream();
			
			// Write all saved entries to local buffer
			Bookmark[] entries= Bookmark.getAllEntries(false);
			
			for (int i= 0; i < entries.length; i++) {
				// Only entries that are neither saved nor timestamped are exported.
				if (!entries[i].isSaved() && !entries[i].hasTimestamp()) {
					
					int typeKey= 0;
					
					// Property key 4 holds the bookmark type. It is written from getType, and the
					// matching property is skipped below so the type is not stored twice.
					typeKey= 4;
					
					Hashtable table= new Hashtable();
					
					byte typeValue= -1;
					
					// Types outside the seven listed reach continue, so no record is written for
					// them.
					if (entries[i].getType().byteValue() == Bookmark.TYPE_FTP.byteValue()) {
						typeValue= Bookmark.TYPE_FTP.byteValue();
					}
					else if (entries[i].getType().byteValue() == Bookmark.TYPE_SMB.byteValue()) {
						typeValue= Bookmark.TYPE_SMB.byteValue();
					}
					else if (entries[i].getType().byteValue() == Bookmark.TYPE_SFTP.byteValue()) {
						typeValue= Bookmark.TYPE_SFTP.byteValue();
					}
					else if (entries[i].getType().byteValue() == Bookmark.TYPE_WEBDAV.byteValue()) {
						typeValue= Bookmark.TYPE_WEBDAV.byteValue();
					}
					else if (entries[i].getType().byteValue() == Bookmark.TYPE_SSH_TERMINAL.byteValue()) {
						typeValue= Bookmark.TYPE_SSH_TERMINAL.byteValue();
					}
					else if (entries[i].getType().byteValue() == Bookmark.TYPE_MOBILE.byteValue()) {
						typeValue= Bookmark.TYPE_MOBILE.byteValue();
					}
					else if (entries[i].getType().byteValue() == Bookmark.TYPE_TELNET.byteValue()) {
						typeValue= Bookmark.TYPE_TELNET.byteValue();
					}
					else {
						continue;
					}
					
					// Table keys and values are strings, with the type byte as decimal text; a
					// type of 3, for example, becomes "3".
					table.put(String.valueOf(typeKey), typeValue + "");
					Hashtable properties = entries[i].getProperties();

					Enumeration keys = properties.keys();

					while (keys.hasMoreElements()) {
						// Property keys are Byte objects. They are written as decimal strings,
						// which importSettings turns back into bytes with Byte.parseByte.
						Byte key= (Byte) keys.nextElement();
						
						if (key.byteValue() == typeKey) {
							continue;
						}

						table.put(key.byteValue() + "", properties.get(key));
					}
					
					ByteBuilder bb= new ByteBuilder();
					AddressBookFile.writeTable(table, bb, null);
					
					// Record layout: the type byte, the table length from ByteUtil.writeInt, then
					// the table bytes. importSettings subtracts 4 for this size field.
					block.write(typeBookmark);
					ByteUtil.writeInt(bb.size(), block);

					block.write(bb.toBytes());
				}
			}
			
			FileFilter[] filters= FileFilter.getAllFilters();
			
			for (int i= 0; i < filters.length; i++) {

				Hashtable table= new Hashtable();

				table.put("0", filters[i].getPattern());
				// Filter flags are stored as "1" or "0" under keys 1 to 4; key 0 holds the
				// pattern.
				table.put("1", filters[i].isWholeWord() ? "1" : "0");
				table.put("2", filters[i].isNegated() ? "1" : "0");
				table.put("3", filters[i].isHidden() ? "1" : "0");
				table.put("4", filters[i].isEnabled() ? "1" : "0");

				ByteBuilder bb= new ByteBuilder();
				AddressBookFile.writeTable(table, bb, null);
				
				block.write(typeFilter);
				ByteUtil.writeInt(bb.size(), block);

				block.write(bb.toBytes());
			}
			
			// All menu keys form a single record, written only when there is at least one.
			if (SettingsStore.countMenuKeys() > 0) {

				Hashtable table= new Hashtable();
				
				String[] menuKeys= SettingsStore.getMenuKeys();
				for (int i= 0; i < menuKeys.length; i++) {
					table.put(menuKeys[i], SettingsStore.getMenuKey(menuKeys[i]));
				}
				
				ByteBuilder bb= new ByteBuilder();
				AddressBookFile.writeTable(table, bb, null);
				
				block.write(typeMenuKeys);
				ByteUtil.writeInt(bb.size(), block);

				block.write(bb.toBytes());
			}
			
			// Each SignOn entry gets its own record, of type typeBookmark2, built from its
			// toTable.
			String[] bookmarkNames= SignOn.listNames();
			for (int i= 0; i < bookmarkNames.length; i++) {
				SignOn book= SignOn.findByName(bookmarkNames[i]);
				Hashtable table= book.toTable();
				
				ByteBuilder bb= new ByteBuilder();
				AddressBookFile.writeTable(table, bb, null);

				block.write(typeBookmark2);
				ByteUtil.writeInt(bb.size(), block);

				block.write(bb.toBytes());

			}
			
			AttributeProvider attributes= SettingsStore.app.getAttributes();
			if (attributes != null) {
				
				String[] keyNames= attributes.getTypes();
				// All keys share one record, each stored as the blob from encodeKey under its type
				// name.
				if (keyNames != null) {
				
					Hashtable table= new Hashtable();
					for (int i= 0; i < keyNames.length; i++) {
						SshKey key= attributes.getInfo(keyNames[i]);
						byte[] blob= key.encodeKey(key.getName());
						
						table.put(keyNames[i], blob);
					}
					
					ByteBuilder bb= new ByteBuilder();
					AddressBookFile.writeTable(table, bb, null);

					block.write(typeKeys);
					ByteUtil.writeInt(bb.size(), block);

					block.write(bb.toBytes());
				}
			}
			
			Hashtable table= new Hashtable();
			// The _41 setting is always exported. If getValue does not yield a Long, the cast or
			// unboxing throws and the whole export returns null.
			long value= ((Long) SettingsStore.getValue("_41")).longValue();
			table.put("_41", value + "");
			
			ByteBuilder bb= new ByteBuilder();
			AddressBookFile.writeTable(table, bb, null);

			block.write(typeLongSetting);
			ByteUtil.writeInt(bb.size(), block);

			block.write(bb.toBytes());
			
			int blockLength= block.size();
			
			ByteArrayOutputStream buffer= new ByteArrayOutputStream();
			// This is the total length prefix; importSettings checks that it equals the decrypted
			// size minus 4.
			ByteUtil.writeInt(blockLength, buffer);
			buffer.write(block.toByteArray());
			
			block.reset();
			byte[] encrypted= encryptData(buffer.toByteArray(), prompt, true);
			// The return value is the Base64 form of the salt plus the ciphertext.
			encodedSettings= ByteUtil.encodeBase64(encrypted);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		
		return encodedSettings;
	}

	// ---------------------------------------------------------------------

	private byte[] encryptData(byte[] data, UserPrompt prompt, boolean confirmed) throws ConnectionException, AppException {
		// With confirmed false, the password stays empty and no prompt is shown.
		String pass= "";
		if (confirmed) {
			pass= prompt.askInput("", "Please enter a password that will be used to encrypt the exported data.", false, null);
		}

		// A null password aborts with message 230, and exportSettings then returns null.
		if (pass == null) {
			throw new ConnectionException(Messages.get(230));
		}

		prompt.showMessage("Encrypting..");

		// Random salt, stored in front of the encrypted data
		byte[] leadBlock= new byte[bufferSize];
		// A fresh salt is drawn for each export, so the same password yields a different key each
		// time.
		SettingsStore.app.getRandom().fill(leadBlock, 0, leadBlock.length);

		// Create cipher and generate key
		BlockCipher cypher= new BlockCipher(deriveKey(pass, leadBlock));

		// Encipher data block
		byte[] block2= cypher.forwardRange(data, 0, data.length);
		// forwardRange, reverseRange and forwardRange run in turn on one cipher; only block3 is
		// kept.
		byte[] clear2= cypher.reverseRange(block2, 0, block2.length);
		byte[] block3= cypher.forwardRange(clear2, 0, clear2.length);

		prompt.showMessage("Checking..");

		// A fresh cipher, with the key re-derived from the same password and salt, runs the same
		// three steps as decryptBlock, so this checks that the stored bytes read back.
		cypher= new BlockCipher(deriveKey(pass, leadBlock));
		byte[] clear1= cypher.processWhole(block3);
		byte[] clear3= cypher.processRange(clear1, 0, clear1.length);
		byte[] block4= cypher.processWhole(clear3);
		
		// If the round trip does not return the input byte for byte, the export fails instead of
		// producing data that cannot be read.
		if (!ByteUtil.equalBytes(block4, data)) {
			throw new ConnectionException("Internal error. Failed to encrypt!!");
		}

		// Output layout: bufferSize salt bytes, then block3. decryptData splits the input at the
		// same offset.
		byte[] newBlock= new byte[leadBlock.length + block3.length];
		System.arraycopy(leadBlock, 0, newBlock, 0, leadBlock.length);
		System.arraycopy(block3, 0, newBlock, leadBlock.length, block3.length);
		
		return newBlock;
	}

	// ---------------------------------------------------------------------

	private byte[] deriveIv(String password, byte[] init) {
		// Uses the same derivation as deriveKey but asks generateKey for 32 instead of 256.
		// tryDecryptWith tries this key first.
		byte[] pass= PbeKeyGen.encodePassword(password.toCharArray());
		PbeKeyGen keyFactory= new PbeKeyGen();

		// The salt is the lead block and the iteration count is 4000; changing either means data
		// already exported no longer decrypts.
		keyFactory.init(pass, init, 4000);
		KeyBytes keyBytes= (KeyBytes) keyFactory.generateKey(32);
		
		return keyBytes.getBytes();
	}

	// ---------------------------------------------------------------------

	private byte[] deriveKey(String password, byte[] init) {
		byte[] pass= PbeKeyGen.encodePassword(password.toCharArray());
		PbeKeyGen keyFactory= new PbeKeyGen();

		keyFactory.init(pass, init, 4000);
		// encryptData uses this 256 request, so new exports decrypt with this key.
		KeyBytes keyBytes= (KeyBytes) keyFactory.generateKey(256);
		
		return keyBytes.getBytes();
	}

	// ---------------------------------------------------------------------

	private byte[] decryptData(byte[] data, UserPrompt prompt) throws ConnectionException, AppException {

		// Read salt bytes
		byte[] leadBlock= new byte[bufferSize];
		// Input shorter than bufferSize makes arraycopy throw, which importSettings reports as
		// "Failed to decode settings.".
		System.arraycopy(data, 0, leadBlock, 0, leadBlock.length);

		byte[] block2= new byte[data.length - leadBlock.length];
		System.arraycopy(data, leadBlock.length, block2, 0, block2.length);
		
		byte[] block= block2;

		byte[] result= null;
		// Try first with empty password
		result= tryDecryptWith(block, "", leadBlock);
		// Data exported with an empty password opens without asking.
		if (result != null) {
			return result;
		}

		String pass;
		pass= null;
		// Loops until a password works or the prompt returns null, which aborts with message 230.
		// Each wrong attempt shows an invalid-password notice.
		while (true) {
			pass= prompt.askInput("", "Please enter a password to decrypt the file.", false, pass);

			if (pass == null) {
				throw new ConnectionException(Messages.get(230));
			}

			result= tryDecryptWith(block, pass, leadBlock);
			if (result != null) {
				break;
			}

			prompt.askChoice("", "Invalid password.", new String[] { "Ok" }, -1);
		}

		return result;
	}

	// ---------------------------------------------------------------------

	private byte[] tryDecryptWith(byte[] block, String pass, byte[] lead) {

		// Try the short key first
		byte[] result= decryptBlock(block, deriveIv(pass, lead));

		// Both key lengths are tried with the same password and salt; the result is null only when
		// both fail.
		if (result != null) {
			return result;
		}

		// Then the full-length key
		return decryptBlock(block, deriveKey(pass, lead));
	}

	// ---------------------------------------------------------------------

	private byte[] decryptBlock(byte[] block, byte[] key) {
		// Success only means the three cipher steps did not throw. Any Throwable is printed and
		// turned into null, which tryDecryptWith treats as a wrong key.
		try {
			BlockCipher cypher= new BlockCipher(key);
			byte[] clear1= cypher.processWhole(block);
			clear1= cypher.processRange(clear1, 0, clear1.length);
			
			return cypher.processWhole(clear1);
		}
		catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	// ---------------------------------------------------------------------

	public void importSettings(String text, UserPrompt prompt) throws ConnectionException {
		// Characters that ByteUtil.isSeparator accepts are dropped before decoding, so wrapped or
		// spaced text still decodes.
		StringBuffer sb= new StringBuffer();
		
		for (int i= 0; i < text.length(); i++) {
			char c= text.charAt(i);
			if (!ByteUtil.isSeparator(c)) {
				sb.append(c);
			}
		}
		text= sb.toString();

		byte[] fileData= null;
		
		try {
			fileData= ByteUtil.decodeText(text);
		}
		catch (Throwable e) {
			// Any decoding failure becomes one generic message.
			throw new ConnectionException("Wrong file, or corrupted data.");
		}
		
		try {
			fileData= decryptData(fileData, prompt);
		} 
		catch (Exception e) {
			throw new ConnectionException("Failed to decode settings.", e);
		}
		
		try {
			if (prompt != null) {
				prompt.showMessage("Parsing settings..");
			}
			
			ByteArrayInput bi= new ByteArrayInput(fileData);
			
			// The length prefix must equal everything after its own four bytes; for example, 100
			// decrypted bytes require a prefix of 96.
			int length= ByteUtil.readInt(bi);
			if (length != fileData.length - 4) {
				throw new IOException("Invalid byte length. Expected "+ length +" but found "+ (fileData.length - 4));
			}
			
			// Each record takes 1 + 4 + size bytes off length, and the loop ends when length
			// reaches zero or below.
			while (length > 0) {
				
				// Type bytes not matched by the switch are still read and parsed, then ignored by
				// the default branch.
				int typeId= bi.read();
				length--;

				int size= ByteUtil.readInt(bi);
				length-= 4;
				
				byte[] encoded= new byte[size];
				ByteUtil.readFully(bi, encoded);
				length-= encoded.length;
				
				ByteArrayInput input= new ByteArrayInput(encoded);
				
				// Each record's payload is parsed as its own table, independent of the outer
				// stream.
				Hashtable table= AddressBookFile.readTable(input, null);

				switch (typeId) {
				// Bookmark
				case typeBookmark:
					int typeKey= 0;
					
					typeKey= 4;
					
					byte typeValue= -1;

					// The type comes from property key "4", where export wrote it. An unknown type
					// throws, and no later record is processed.
					typeValue= Byte.parseByte((String) table.get("4"));
					
					Bookmark bookmark= null;
					if (typeValue == Bookmark.TYPE_FTP.byteValue()) {
						bookmark= new Bookmark(Bookmark.TYPE_FTP);
					}
					else if (typeValue == Bookmark.TYPE_SMB.byteValue()) {
						bookmark= new Bookmark(Bookmark.TYPE_SMB);
					}
					else if (typeValue == Bookmark.TYPE_SFTP.byteValue()) {
						bookmark= new Bookmark(Bookmark.TYPE_SFTP);
					}
					else if (typeValue == Bookmark.TYPE_WEBDAV.byteValue()) {
						bookmark= new Bookmark(Bookmark.TYPE_WEBDAV);
					}
					else if (typeValue == Bookmark.TYPE_SSH_TERMINAL.byteValue()) {
						bookmark= new Bookmark(Bookmark.TYPE_SSH_TERMINAL);
					}
					else if (typeValue == Bookmark.TYPE_MOBILE.byteValue()) {
						bookmark= new Bookmark(Bookmark.TYPE_MOBILE);
					}
					else if (typeValue == Bookmark.TYPE_TELNET.byteValue()) {
						bookmark= new Bookmark(Bookmark.TYPE_TELNET);
					}
					else {
						throw new RuntimeException("unsupported type "+ typeValue);
					}

					Enumeration keys= table.keys();

					while (keys.hasMoreElements()) {
						
						// Keys are decimal strings turned back into bytes. The type key is skipped
						// because the constructor already set the type.
						byte propertyKey= Byte.parseByte((String) keys.nextElement());
						if (propertyKey == typeKey) {
							continue;
						}
						
						bookmark.setProperty(Bookmark.keyFor(propertyKey), (String) table.get(propertyKey +""));
					}
					
					// A bookmark is saved only if no existing entry has the same name; existing
					// entries are left unchanged.
					Bookmark[] bookmarks= Bookmark.getAllEntries(false);
					boolean found= false;
					for (int i= 0; i < bookmarks.length; i++) {
						if (bookmarks[i].getProperty(Bookmark.KEY_NAME).equals(bookmark.getProperty(Bookmark.KEY_NAME))) {
							found= true;
							break;
						}
					}
					
					if (!found) {
						Bookmark.save(bookmark);					
					}
					break;
					
					// Name filter
				case typeFilter:
					
					String pattern= null;
					boolean wholeWord= false;
					// Missing flag keys keep these defaults; negated starts as true.
					boolean negated= true;
					boolean hidden= false;
					boolean enabled= false;
					
					keys= table.keys();
					while (keys.hasMoreElements()) {
						String key= (String) keys.nextElement();
						
						if (key.equals("0")) {
							pattern= (String) table.get(key);
						}
						else if (key.equals("1")) {
							wholeWord= table.get(key).equals("1");
						}
						else if (key.equals("2")) {
							negated= table.get(key).equals("1");
						}
						else if (key.equals("3")) {
							hidden= table.get(key).equals("1");
						}
						else if (key.equals("4")) {
							enabled= table.get(key).equals("1");
						}
					}
					
					// hidden is not a constructor argument, so it is set afterwards.
					FileFilter filter= new FileFilter(pattern, wholeWord, negated, enabled);
					filter.setHidden(hidden);
					
					FileFilter[] filters= FileFilter.getAllFilters();
					
					found= false;
					// A filter whose pattern already exists is dropped. Otherwise it is appended
					// and the whole list is saved.
					for (int i= 0; i < filters.length; i++) {
						if (filters[i].getPattern().equals(filter.getPattern())) {
							found= true;
							break;
						}
					}
					
					if (!found) {
						FileFilter[] tempFilters= new FileFilter[filters.length + 1];
						System.arraycopy(filters, 0, tempFilters, 0, filters.length);
						tempFilters[filters.length]= filter;
						FileFilter.saveAll(tempFilters);
					}
					break;
				case typeBookmark2:
					
					SignOn bk2= new SignOn(table);
					// A SignOn entry is stored only when no entry with that name exists.
					if (SignOn.findByName(bk2.getName()) == null) {
						SignOn.store(bk2, false, false);
					}
					break;

				case typeMenuKeys:
					keys= table.keys();
					while (keys.hasMoreElements()) {
						String key= (String) keys.nextElement();
						
						// Each value is read as a String array holding the template and a "1"/"0"
						// flag.
						String[] keyTemplate= (String[]) table.get(key);
						
						SettingsStore.putMenuKey(key, keyTemplate[0], keyTemplate[1].equals("1"));
					}
					// Menu keys overwrite existing ones and are saved once after the loop, only if
					// the record had any.
					if (table.size() > 0) {
						SettingsStore.saveMenuKeys(true, false);
					}
					break;
					
				case typeKeys:
					AttributeProvider attributes= SettingsStore.app.getAttributes();
					if (attributes != null) {
						keys= table.keys();
						
						while (keys.hasMoreElements()) {
							String name= (String) keys.nextElement();
							// Keys with the same name replace existing ones through setInfo.
							// Without an attribute provider, the record is ignored.
							attributes.setInfo(name, SshKey.decodeKeyBlob((byte[]) table.get(name)));
						}
					}
					break;

				case typeLongSetting:
					keys= table.keys();
					while (keys.hasMoreElements()) {
						String key= (String) keys.nextElement();
						
						String value= (String) table.get(key);
						
						// Only the _41 key is applied, parsed as a long.
						if (key.equals("_41")) {
							SettingsStore.putLong(key, Long.parseLong(value));
						}
					}
					if (table.size() > 0) {
						// The store is flushed once, only when the record held any entries.
						SettingsStore.getStore().flush();
					}
					break;

				default:
					break;
				}
			}
		}
		catch (Throwable e) {
			// Parsing errors are caught here, so importSettings does not throw for them. Records
			// applied before the failure stay applied.
			e.printStackTrace();
			if (prompt != null) {
				prompt.askChoice("Error", "Failed to parse settings info! "+ e.getMessage(), new String[] { "Ok" }, -1);
			}
		}
	}
}
