/**
 * Manages stored private keys and known host keys.
 * 
 */
public class PluginFactory implements AttributeProvider {

    /**
     * Shared logger for every instance; debug output is built only when debug logging is enabled.
     */
    private static final Logger log = Logger.getLogger(PluginFactory.class);

    private static final String storeSecret = "sshstuff2342";
    /**
     * Backing record store that holds encoded keys under their names, plus the known hosts data
     * under a reserved name.
     */
    private AddressBookFile store = null;
    /**
     * Created on the first call to getHostKeys and then reused, so every later call returns the
     * same instance.
     */
    private KnownHostsStore hostKeys = null;

    /**
     * Create plugin factory using provided storage.
     * 
     * @param store
     */
    public PluginFactory(AddressBookFile store) {
        this.store = store;
    }

    /**
     * Get the client to check and store host keys.
     * 
     * @return the host key client.
     */
    public Client getHostKeys() {
        // Lazy creation means nothing is loaded until host keys are first needed, and the later
        // calls in getValueByIndex, getProperties and getNameByIndex all share this one instance.
        if (hostKeys == null) {
            hostKeys = new KnownHostsStore();
        }
        return hostKeys;
    }

    /**
     * {@inheritDoc}
     */
    public String[] getTypes() {
        // Lists every record name in the store, reserved ones included; these are filtered out
        // below.
        String[] keys = store.getKeys();

        ObjectList all = new ObjectList(10);

        for (int i = 0; i < keys.length; i++) {
            // Drops null names and the two reserved records, so only user key names remain. For
            // example, stored names {"b", null, "known_hosts2354561", "a"} come out as {"a", "b"}
            // after sorting.
            if (keys[i] != null && !keys[i].equals("known_hosts2354561")
                            && !keys[i].equals("randombuffer_23414236")) {
                all.add(keys[i]);
            }
        }
        // The array is sized to the filtered count, so an empty store gives a zero-length array,
        // never null.
        String[] list = new String[all.getSize()];

        all.toArray(list);

        ByteUtil.sort(list);
        return list;
    }

    /**
     * Set info for a record. If info is null, the record is deleted.
     * 
     * @param name
     * @param info
     * @throws ConnectionException
     */
    public void setInfo(String name, SshKey info) throws ConnectionException {
        try {
            // A null info deletes the record by storing null under the name and then persisting
            // the store.
            if (info == null) {
                store.putValue(name, null);
                store.update();
                return;
            }

            // The blob is encoded together with the record name, so the stored bytes depend on the
            // name as well as the key.
            byte[] blob = info.encodeKey(name);
            store.putValue(name, blob);

            // The change is persisted right away. Any failure here or in encoding surfaces as a
            // ConnectionException with message 192 and "key write failed".
            store.update();
        } catch (Exception e) {
            throw new ConnectionException(Messages.getInstance().getMessage(
                            192), "key write failed", e);
        }
    }

    public SshKey getInfo(String name) throws ConnectionException {
        byte[] bytes = (byte[])store.getValue(name);

        // This check sits outside the try, so a missing name raises "No such key" directly instead
        // of being rewrapped as "key load failed".
        if (bytes == null)
            throw new ConnectionException(Messages.getInstance().getMessage(
                            192), "No such key: " + name);

        try {
            /* create new key */
            SshKey key;

            // Rebuilds the key from the bytes that setInfo stored. A decoding error becomes "key
            // load failed".
            key = SshKey.decodeKeyBlob(bytes);

            return key;
        } catch (Exception e) {
            throw new ConnectionException(Messages.getInstance().getMessage(
                            192), "key load failed", e);
        }
    }

    /**
     * Removes the known host entry at position id, after the user confirms. It returns message 230
     * when the user declines and null when the entry is removed. Any failure, including an id
     * outside the entry array, becomes "Failed to remove item."
     */
    public String getValueByIndex(int id, UserPrompt prompt)
                    throws ConnectionException {
        try {
            ByteUtil ba = new ByteUtil();

            KnownHostEntry e = null;
            Client cnx = null;

            try {
                cnx = getHostKeys();
            } catch (Exception e1) {
                log.errorCause("Failed to load host keys.", e1);
                throw new ConnectionException("", "Failed to load host keys.",
                                e1);
            }

            KnownHostEntry[] keys = cnx.getEntries();

            // Positions match getProperties and getNameByIndex, because all three read the same
            // getEntries array of the cached host key client.
            e = keys[id];
            String finger = ba.fingerprint(e.getKeyBlob());

            String answer = prompt.askChoice(Messages.getInstance().getMessage(
                            78), Messages.getInstance().getMessage(103) + "\n"
                            + finger, new String[] {
                            Messages.getInstance().getMessage(30),
                            Messages.getInstance().getMessage(27), }, -1);

            // Any answer other than the first choice (message 30) counts as a refusal and leaves
            // the entry in place.
            if (!answer.equals(Messages.getInstance().getMessage(30))) {
                return Messages.getInstance().getMessage(230);
            }

            // The entry is matched by host, key type and key blob together, so only that exact key
            // is removed.
            getHostKeys().removeEntry(e.getHost(), e.getKeyType(),
                            e.getKeyBlob());

            return null;
        } catch (Exception e) {
            throw new ConnectionException("Failed to remove item.", e);
        }
    }

    public String[] getNames() {
        // getTypes already filters and sorts the names. This sorts them again and guarantees a
        // non-null, possibly empty, array.
        String[] list = getTypes();

        if (list != null)
            ByteUtil.sort(list);

        if (list == null)
            list = new String[0];
        return list;
    }

    /**
     * Returns the host name of each known host entry in entry order, so index i here names the
     * entry that getValueByIndex(i) would remove. With no entries, the result is an empty array.
     */
    public String[] getProperties() throws ConnectionException {
        KnownHostEntry[] entries = getHostKeys().getEntries();
        if (entries == null)
            entries = new KnownHostEntry[0];

        String[] hosts = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            hosts[i] = entries[i].getHost();
        }
        return hosts;
    }

    /**
     * Get the contents of the known hosts file.
     * 
     * @return the stored known hosts data, empty if none
     */
    public byte[] getKnownHosts() {
        // The known hosts data lives under a reserved record name that getTypes hides from the key
        // list.
        byte[] bin = (byte[])store.getValue("known_hosts2354561");
        if (bin == null)
            bin = new byte[0];
        return bin;
    }

    /**
     * Store the contents of the known hosts file.
     * 
     * @param bin the known hosts data; null stores empty data
     */
    public void setKnownHosts(byte[] bin) {
        if (bin == null)
            bin = new byte[0];
        // The data is written under the same reserved name that getKnownHosts reads, and the store
        // is persisted immediately.
        store.putValue("known_hosts2354561", bin);
        store.update();

        if (log.isDebugEnabled())
            log.debug("known hosts stored");
    }

    /**
     * Loads the private key configured in the bookmark, if any.
     */
    public SshKey loadIdentity(Bookmark bookmark) {
        // Returns null when there is no bookmark or it names no key. Past this point the property
        // is known to be non-null.
        if (bookmark == null
                        || bookmark.getProperty(Bookmark.KEY_SSH_KEY) == null) {
            if (log.isDebugEnabled())
                log.debug("no key available");
            return null;
        }

        String privKey = bookmark.getProperty(Bookmark.KEY_SSH_KEY);

        if (log.isDebugEnabled())
            log.debug("private key: " + privKey);

        // An empty name or "NONE" means no key. "NONE" is the marker that getValueByName writes
        // into bookmarks whose key was deleted, which is also why promptKeyName refuses it as a
        // key name.
        if (privKey != null && privKey.length() > 0 && !privKey.equals("NONE")) {
            try {
                if (log.isDebugEnabled())
                    log.debug("setting identity: " + privKey);
                // A load failure is only logged, and the method falls through to return null, so a
                // broken or missing key behaves like having none.
                SshKey key = getInfo(privKey);
                if (log.isDebugEnabled())
                    log.debug("identity loaded");
                return key;
            } catch (Exception e) {
                log.errorCause("failed to get private key. ", e);
            }
        }

        return null;
    }

    public String getAttribute(FileEntry item, UserPrompt displayMessage)
                    throws ConnectionException {
        try {
            if (log.isDebugEnabled())
                log.debug("import target: " + item.toString());

            // Reads the chosen file's content through the item's factory; the prompt is passed
            // along to ByteUtil.readFile.
            byte[] bytes = ByteUtil.readFile(item.getFactory(), item
                            .toString(), 20 * 1024, displayMessage);

            {
                // Data recognised by KeyFile.isKeyFile takes the KeyFile path; all other data is
                // tried as PEM by importKeyBlob. Either way, any exception is wrapped with message
                // 237.
                if (KeyFile.isKeyFile(bytes)) {
                    return importSshKey(item, bytes, displayMessage);
                } else {
                    return importKeyBlob(item, bytes, displayMessage);
                }
            }

        } catch (Exception e) {
            throw new ConnectionException(Messages.getInstance().getMessage(
                            237), e);
        }

    }

    private String importSshKey(FileEntry item, byte[] bytes,
                    UserPrompt displayMessage) throws ConnectionException {
        // The file must be parsed before isEncrypted, unlock or getAlgorithm are used.
        KeyFile keyFile = new KeyFile(bytes);
        keyFile.parse();
        // Stays empty for unencrypted files, and that empty passphrase is what copyInto receives.
        String passPhrase = "";
        // Here askInput returns the typed passphrase, or null when cancelled. A wrong passphrase
        // fails before any name is asked.
        if (keyFile.isEncrypted()) {
            passPhrase = displayMessage.askInput("", Messages.getInstance()
                            .getMessage(168), true, "");
            // A null answer means the prompt was cancelled, and the import stops with a "Cancel"
            // error.
            if (passPhrase == null) {
                throw new ConnectionException(Messages.getInstance()
                                .getMessage(192), "Cancel");
            }

            // unlock returning false stops the import with message 166, before any name is asked
            // or anything is stored.
            if (!keyFile.unlock(passPhrase)) {
                throw new ConnectionException(Messages.getInstance()
                                .getMessage(192), Messages.getInstance()
                                .getMessage(166));
            }
        }

        // key type: 0 = RSA, 2 = DSA
        SshKey key = new SshKey(
                        keyFile.getAlgorithm().equals("ssh-rsa") ? 0
                                        : 2);

        // The name is asked only after the key has been unlocked. An existing name needs
        // confirmation before it is overwritten.
        String keyName = promptKeyName(item, displayMessage);

        key.setName(keyName);
        keyFile.copyInto(passPhrase, key);
        // The comment is derived from the key type: type 2 gives "ssh-dss" and any other type
        // gives "ssh-rsa". An "ssh-rsa" file therefore gets comment "ssh-rsa", and any other
        // algorithm gets "ssh-dss".
        String algID = (key.getKeyType() == 2) ? "ssh-dss"
                        : "ssh-rsa";
        key.setComment(algID == null ? "" : algID);

        // Stores the key under the confirmed name, replacing any earlier record with that name.
        setInfo(keyName, key);
        return Messages.getInstance().getMessage(236) + " " + keyName;
    }

    private String importKeyBlob(FileEntry item, byte[] bytes,
                    UserPrompt displayMessage) throws ConnectionException {
        try {
            // The file's short name and the prompt are handed to readPem along with the bytes.
            SshKey key = SshKey.readPem(item.getShortName(), bytes,
                            displayMessage);

            // The name is chosen only after readPem has succeeded, so unreadable data fails before
            // the user is asked for a name.
            String keyName = promptKeyName(item, displayMessage);

            key.setName(keyName);

            String algID = (key.getKeyType() == 2) ? "ssh-dss"
                            : "ssh-rsa";
            key.setComment(algID == null ? "" : algID);
            setInfo(keyName, key);
            return Messages.getInstance().getMessage(236) + " "
                            + key.getName();
        } catch (Exception e) {
            // Every failure, including the cancel errors from promptKeyName, is rewrapped here
            // with message 237.
            throw new ConnectionException(Messages.getInstance()
                            .getMessage(237), e);
        }
    }

    /**
     * Asks for a name for the key, suggesting the file's short name or "mykey" when there is none.
     * It throws when the user cancels, gives an empty or reserved name, or declines to overwrite
     * an existing key.
     */
    private String promptKeyName(FileEntry item, UserPrompt displayMessage)
                    throws ConnectionException {
        // prompt for key name
        String defaultName = item.getShortName();
        String keyName = displayMessage.askInput("Name",
                        "Enter key name: ", false,
                        defaultName == null ? "mykey" : defaultName);

        if (keyName == null)
            throw new ConnectionException(Messages.getInstance().getMessage(
                            230));
        // Surrounding whitespace is removed, so "  work " is checked and stored as "work", and an
        // input of only spaces becomes empty.
        keyName = keyName.trim();
        if (keyName == null)
            throw new ConnectionException(Messages.getInstance().getMessage(
                            230));
        // An empty name is rejected with message 95.
        if (keyName.length() == 0)
            throw new ConnectionException(Messages.getInstance().getMessage(95));

        // "NONE" is reserved because bookmarks use it to mean that no key is set; see
        // loadIdentity.
        if (keyName.equals("NONE")) {
            throw new ConnectionException(Messages.getInstance().getMessage(
                            192), "Illegal name: NONE");
        }

        // check that key does not exist
        String[] keys = getTypes();
        // Set when the name already exists among the stored keys; the reserved records are not
        // included, since getTypes filters them out.
        boolean confirm = false;
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(keyName)) {
                confirm = true;
                break;
            }
        }
        if (confirm) {
            // confirm overwrite
            String ans = displayMessage.askChoice(Messages.getInstance().getMessage(
                            78), Messages.getInstance().getMessage(101),
                            new String[] {
                                            Messages.getInstance().getMessage(
                                                            30),
                                            Messages.getInstance().getMessage(
                                                            27) }, -1);
            // Declining the overwrite throws message 230, so nothing gets stored.
            if (!ans.equals(Messages.getInstance().getMessage(30))) {
                throw new ConnectionException(Messages.getInstance()
                                .getMessage(230));
            }
        }
        return keyName;
    }

    /**
     * Deletes the stored key with this name after confirmation. It first clears the key from every
     * bookmark that uses it, so no bookmark is left pointing at a deleted key. It returns null on
     * success and message 230 when the first prompt is declined.
     */
    public String getValueByName(String name, UserPrompt display)
                    throws ConnectionException {
        try {
            String answer = display.askChoice(Messages.getInstance().getMessage(
                            78), Messages.getInstance().getMessage(103) + name,
                            new String[] {
                                            Messages.getInstance().getMessage(
                                                            30),
                                            Messages.getInstance().getMessage(
                                                            27), }, -1);

            if (!answer.equals(Messages.getInstance().getMessage(30))) {
                return Messages.getInstance().getMessage(230);
            }

            // Only the first bookmark that uses the key is named in the question; the loop below
            // updates all of them.
            Bookmark b = Bookmark.findByKeyFile(name);

            if (b != null) {
                answer = display.askChoice(Messages.getInstance().getMessage(
                                78),
                                "This key is used by the '"
                                                + b
                                                                .getProperty(Bookmark.KEY_NAME)
                                                + "' bookmark.  Remove anyway?",
                                new String[] {
                                                Messages.getInstance()
                                                                .getMessage(30),
                                                Messages.getInstance()
                                                                .getMessage(27),
                                }, -1);

                // Declining here throws rather than returning, so the outer catch reports it as
                // "Failed to remove item."
                if (!answer.equals(Messages.getInstance().getMessage(30))) {
                    throw new ConnectionException(Messages.getInstance()
                                    .getMessage(230));
                }

                // Each pass sets a matching bookmark's key to "NONE" and saves it, then searches
                // again. The loop ends only once findByKeyFile stops finding a bookmark that uses
                // this key.
                while (b != null) {
                    b.setProperty(Bookmark.KEY_SSH_KEY, "NONE");
                    Bookmark.save(b);
                    b = Bookmark.findByKeyFile(name);
                }
            }

            /* delete key */
            setInfo(name, (SshKey)null);

            return null;
        } catch (Exception e) {
            throw new ConnectionException("Failed to remove item.", e);
        }
    }

    /**
     * Builds a label for the known host entry at index: its host, a newline, then the key
     * fingerprint immediately followed by the entry's own text. For example, host "h" gives "h\n"
     * + fingerprint + entry text.
     */
    public String getNameByIndex(int index) {
        Client cnx;

        cnx = null;
        try {
            cnx = getHostKeys();
        } catch (Exception e) {
            log.errorCause("Failed to load host keys.", e);
            // A failure to load host keys gives an empty label instead of an exception. An index
            // outside the entries still throws.
            return "";
        }
        KnownHostEntry[] keys = cnx.getEntries();

        ByteUtil ba = new ByteUtil();
        StringBuffer strBuffer = new StringBuffer(ba.fingerprint(
                        keys[index].getKeyBlob())).append(keys[index]
                        .toString());
        return keys[index].getHost() + "\n" + strBuffer.toString();
    }

}
