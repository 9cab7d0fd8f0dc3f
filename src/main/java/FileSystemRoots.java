/*
 * Keeps a static snapshot of the device's file-system roots as an array of PathMapping, including
 * the configured virtual roots that lie under them. refreshRoots rebuilds it under a shared lock.
 * It lists the physical roots from FileSystemRegistry and drops repeats, then adds each virtual
 * root found in system properties, and finally swaps in the new array. registerListener installs
 * an instance with FileSystemRegistry, so every rootChanged callback triggers a rebuild. getRoots
 * returns the latest array, and isListed tells whether a rebuild has got as far as publishing one.
 */
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;

public class FileSystemRoots implements FileSystemListener {

  private static Logger log = Logger.getLogger(FileSystemRoots.class);

  /**
   * One-element array used only as the monitor for refreshRoots and getRoots; a rebuild holds it
   * for its whole run, so getRoots waits until the new array is published.
   */
  private static final int[] lock = new int[1];

  /**
   * Replaced whole and never edited in place; it starts empty, so getRoots returns a zero-length
   * array before the first successful refresh.
   */
  private static PathMapping[] roots = new PathMapping[0];
  
  /**
   * Keys for lookupVirtualRoot; each must contain a dot, because the lookup cuts the key at its
   * first dot.
   */
  private static String[] virtualRootNames = { "fileconn.dir.photos", "fileconn.dir.videos",
                                               "fileconn.dir.graphics", "fileconn.dir.tones", "fileconn.dir.music", "fileconn.dir.recordings", "fileconn.dir.memorycard"
  }; 

  private LocalFileInterface buffer = new LocalFileInterface(Bookmark.createLocal());
  
  /**
   * Set only at the end of a refresh that got past the physical listing; a first refresh that
   * fails leaves it false.
   */
  private static boolean rootsListed = false;

  private FileSystemRoots() throws ConnectionException {}

  
  /**
   * Registers the file system listener. Check the return value for a message to display.
   * 
   * @return a message to display, or null
   */
  public static final String registerListener() throws ConnectionException
  {
    // Registering does not list any roots; the first snapshot comes from refreshRoots or from a
    // later rootChanged callback.
    FileSystemRoots roots = new FileSystemRoots();
    try {
      FileSystemRegistry.addFileSystemListener(roots);
    } catch (SecurityException e) {
      // A SecurityException is only logged, and null is returned.
      log.errorCause("security exception when adding file system listener.", e);
    } catch (Throwable t) {
      log.errorCause("crazy unexpected exception when adding file system listener.", t);
      String cause = t.toString();
      if (cause != null) {
        // Any other throwable whose text contains "futureexception", in any letter case, yields
        // the message for the user; otherwise null is returned.
        if (cause.toLowerCase().indexOf("futureexception") >= 0) {
          return "Platform bug detected. To be able to browse the file system and open network connections restart this application and when asked to grant permissions allow them for this session only and *not* allways allow!";
        }
      }
    }
    return null;
  }

  public static final boolean isListed()
  {
    return rootsListed;
  }
  
  public static void refreshRoots() {
    // Stage counter for the final log: 0 if listRoots threw, 1 if it returned null or the
    // iteration failed.
    int countError = 0;
    try {
      synchronized (lock) {
        ObjectList rootList = new ObjectList(10);

        if (log.isDebugEnabled()) log.debug("listing allroots");
        Enumeration roots;
        ObjectList listed = new ObjectList();
        int i = 0;
        try {
          roots = FileSystemRegistry.listRoots();
          countError++;

          if (roots == null) {
            throw new IOException("Failed to list available filesystems (null)");
          }
  
          while (roots.hasMoreElements()) {
            String element = (String) roots.nextElement();
            if (log.isDebugEnabled()) log.debug("fsroot as returned by listRoots(): " + element);
   
            // Skips exact repeats and a bare name already listed with a trailing slash: after "a/"
            // is stored, "a" is dropped, but "a/" arriving after "a" is kept.
            if (listed.contains(element) || listed.contains(element + "/")) {
              if (log.isDebugEnabled()) log.debug("skipping double listed root: " + element);
            } else {
              listed.add(element);
              rootList.add(new PathMapping(element, null));
            }
          }
          countError++;
          
          i = 0;
        } catch (Exception e) {
          e.printStackTrace();
          // A failure in the physical listing aborts the whole refresh; the outer catch logs it,
          // and the previous roots array and rootsListed stay as they were.
          throw new ConnectionException("Failed to list available filesystems.", e);
        }
        
          
        for (i = 0; i < virtualRootNames.length; i++) {
          try {
            // Each virtual root is tried on its own; an exception is logged and the loop moves on
            // to the next key.
            String element = lookupVirtualRoot(virtualRootNames[i]);
    
            if (element != null) {
              String displayName = lookupVirtualRoot(virtualRootNames[i] + ".name");
              if (log.isDebugEnabled()) log.debug("virtual root(alias|realpath): " + displayName + "|" + element);
              PathMapping mapping = new PathMapping(element, displayName);
              // ignore virtual roots that don't exist in the filesystem root list
              boolean found = false;
              for (int k = 0; k < rootList.getSize(); k++) {
                PathMapping existing = (PathMapping) rootList.get(k);
                // Prefix match on real paths: a virtual root is kept only if it lies under some
                // listed physical root, e.g. "x/y/photos/" under "x/y/".
                if (mapping.getRealPath().startsWith(existing.getRealPath())) {
                  found = true;
                }
              }
              if (found) {
                // The public path is checked both with and without its first character against the
                // names already listed, so a virtual root that repeats an existing entry is not
                // added twice.
                if (!listed.contains(mapping.getPublicPath().substring(1)) && !listed.contains(mapping.getPublicPath())) {
                  listed.add(mapping.getPublicPath());
                  rootList.add(mapping);
                } else {
                  if (log.isDebugEnabled()) log.debug("skipping double listed root: " + mapping.getPublicPath());
                }
              }
            }
          } catch (Exception e) {
            log.errorCause("fsroot problem: ", e);
            e.printStackTrace();
          }
        }
  
        PathMapping[] rootListed = new PathMapping[rootList.getSize()];
        rootList.toArray(rootListed);
        if (log.isDebugEnabled()) {
          for (int k = 0; k < rootListed.length; k++) {
            log.debug("root found: " + rootListed[k].getPublicPath());
          }
        }
  
        // Publishes the new array only after both passes, so readers never see a half-built list.
        FileSystemRoots.roots = rootListed;
        rootsListed = true;
      }
    } catch (Throwable t) {
      log.errorCause("problem listing filesystems at " + countError, t);
    }
  }

  /**
   * getRoots returns a list of paths + names for the mounted filesystems
   */
  public static PathMapping[] getRoots() {
    synchronized (lock) {
      return roots;
    }
  }

  private final static String lookupVirtualRoot(String rootKey) {
    // Keeps the key from its first dot onward, e.g. "fileconn.dir.photos" gives ".dir.photos". The
    // property is read under the "fileconn" prefix, then under "filconn" if the first is absent,
    // and null results if neither is set.
    String propertyPart = rootKey.substring(rootKey.indexOf("."), rootKey.length());
    String property = System.getProperty("fileconn" + propertyPart);
    if (property != null) return property;
    return System.getProperty("filconn" + propertyPart);
  }

  /**
   * Ignores which root changed and how; any change triggers a full rebuild.
   */
  public void rootChanged(int what, String root) {
    refreshRoots();
  }
}
