import java.util.Calendar;
import java.util.Date;

/**
 * Represents a file, its location and permissions
 */
public class FileEntry extends EntryBase implements ListItem {
    /** The name of this file ending with '/' for directories*/
    private String name = "";
    /** The directory path of this file */
    private String path = "";
    /** The alias of this file */
    private String alias = null;
    /** Type of file: 0 directory, 1 file, 2 link */
    private int type = 3;
    
    /** The file system that created this entry */
    private AbstractFileSystem factory = null;
    
    private boolean expanded = false;
    
    /** long date reflecting the last modified date of this file */
    private long modified = 0;
    private int permissions = 0;
    private int mode = -1;    
    private long size = 0;
    private boolean readable = true;
    private boolean writable = true;
    
    private static Logger log = Logger.getLogger(FileEntry.class);
    
    /**
     * If this is a link, this field my contain the link target
     */
    private FileEntry linkTarget = null;
    /**
     * A developer understandable path
     */
    private String fullPath = "";
    /**
     * The lower case extension of a file, or null
     */
    private String extension = null;
    
    private boolean marked = false;
    /**
     * Arbitrary data
     */
    private Object data = null;
    
    /**
     * Data used only for displaying purposes
     */
    private Object displayData = null;
    
    /**
     * A label that can be displayed with this entry
     */
    private String label = null;
    
    /**
     * If this FileEntry is an ".." entry, the "parent" property is set
     */
    private boolean parent = false;
    
    private boolean hidden = false;
    
    /**
     * Arbitrary data
     */
    public Object getData() {
      return data;
    }
    
    public boolean isMarked() {
      return marked;
    }
    
    public void setMarked(boolean marked) {
      this.marked = marked;
    }
    
    public void setData(Object data) {
      this.data = data;
    }
    
    public void setDisplayData(Object displayData) {
      this.displayData = displayData;
    }
    
    public Object getDisplayData() {
      if (displayData != null) {
        return displayData;
      }
      return data;
    }

    public String getName() {
        return name;
    }
    
    
    public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}


	public void setLinkTarget(FileEntry target) {
        // A target may only be set on a link, and a link may not point at another link, so the
        // chain is always one step deep. Passing null is always allowed and clears the target.
        if (!isLink() && target != null) {
            throw new IllegalArgumentException("refusing to set link target on non link!");
        }
        if (target!=null && target.isLink()) {
            throw new IllegalArgumentException("refusing to set link as link target!");
        }
        this.linkTarget = target;
    }
    
    public FileEntry getLinkTarget() {
        return linkTarget;
    }
    
    public FileEntry copy() {
        // The copy keeps only the factory, name, path and type. Size, dates, permissions, link
        // target, marks and data all start again from their defaults.
        return new FileEntry(factory, name, path, type);
    }
    
    public boolean isReadable() {
        return readable;
    }

    public boolean isWritable() {
        return writable;
    }
    
    public long getSize() {
        return size;
    }
    public void setSize(long size) {
        this.size = size;
    }
    public void setModified(long modified) {
        this.modified = modified;
    }
    public long getModified() {
        return modified;
    }
    /**
     * Allows you to modify the permissions after this entry is created
     * @param readable
     */
    public void setReadable(boolean readable) {
        this.readable = readable;
    }
    /**
     * Allows you to modify the permissions after this entry is created
     * @param writable
     */
    public void setWritable(boolean writable) {
        this.writable = writable;
    }
    
    /**
     * Returns true if this entry is not a link but a directory
     * or if it is link and has a directory as linktarget
     *
     */
    public boolean isDirectoryLike() {
        // A directory counts directly. A link counts only when its target is known and is itself a
        // directory, so a link with no target yet is treated as not directory-like.
        if (isDirectory()) {
            return true;
        }
        
        if (isLink()) {
            FileEntry f=getLinkTarget();
            if (f!=null) {
             if (f.isDirectory())
                 return true;   
            }
        }
        return false;
    }
    
    public boolean isDirectory() {
        return (type == 0);
    }

    public boolean isFile() {
        return (type == 1);
    }
    
    public boolean isLink() {
        return (type == 2);
    }
    
    public String getPath() {
        return path;
    }
    
    public AbstractFileSystem getFactory() {
        return factory;
    }
    
    public void setPath(String path) {
        // A path must be empty or start with '/'. A trailing '/' is added when missing, so "/a/b"
        // is stored as "/a/b/", and null is rejected.
        char unixDirSeparator = '/';

        if (path != null) {
            if (path.length()>0 && path.charAt(0)!=unixDirSeparator) {
                throw new IllegalArgumentException("invalid path: "+path);
            }
            if (path.length()>0 && path.charAt(path.length()-1)!=unixDirSeparator) {
                if (log.isDebugEnabled()) {
                    log.debug("path should be created with trailing separator: "+path);
                }
                path = path + unixDirSeparator;
            }
            
            this.path = path;
            fullPath = ByteUtil.buildFullPath(this);
        } else {
            throw new IllegalArgumentException("null path");
        }
    }
    
    /**
     * The name trails a slash for directories
     */
    public String toString() {
        // This depends on factory being non-null; an entry built with a null factory throws here.
        return factory.getFullPath(this, false);
    }
    
    /**
     * Constructs an object that represents a file and its location / permissions
     * 
     * @param factory The file system that created this entry
     * @param name The name of the file
     * @param path The path of the given file (with leading /)
     * @param type One of the following:
     * <pre>
     * 0: directory
     * 1: file
     * 2: link
     * </pre>
     */
    public FileEntry(AbstractFileSystem factory, String name, String path, int type) {
        // The type is assigned before setName so that the name gets its trailing slash, or loses
        // it, according to that type.
        super();
        
        this.factory = factory;
        this.type = type;
        setName(name);
        setPath(path);
    }
    
    public String getLabel() {
        return label;
    }
    
    public boolean isParent() {
        return parent;
    }
    
    public static FileEntry createParentEntry(AbstractFileSystem factory) {
      // The parent entry is built as a directory, so its name is stored as "../". The parent flag
      // is set only after the constructor runs, which means the extension logic inside setName
      // still sees parent as false.
      FileEntry parentEntry = new ParentEntry(factory, "..", "/", 0);
      parentEntry.parent = true;
      return parentEntry;
    }
    
    public boolean isChild() {
      return !parent;
    }
    
    /**
     * Describes the type to the user
     *
     */
    private final String describeType() {
        if (isDirectory())
            return "Directory";
        else if (isFile())
            return "File";
        else if (isLink())
            return "Link";
        return "Unknown";
    }
    
    /**
     * Returns true if the passed filentry has the same path and the same name
     * 
     */
    public final boolean sameLocation(FileEntry entry) {
        // Despite its name, matchesPathOf compares names, so this check requires both the name and
        // the path to be equal.
        return matchesPathOf(entry) && samePathAs(entry);
    }
     
    /**
     * Returns true if the entry has the same name as me (NOT the path)
     *
     */
    public final boolean matchesPathOf(FileEntry entry) {
    	return nameEquals(entry.getShortName());
    }
    
    /**
     * This method checks if both given paths are equal while we assume, that the fully qualified name is given and may contain a trailing [/,\]
     * 
     */
    public static final boolean pathsEqual(String p0, String p1) {
    	// Each side may end with one trailing '/' or '\', which is ignored. For example, "a/" and
    	// "a" both compare over a length of 1. The comparison is case-sensitive.
    	int len0 = p0.length();
    	int len1 = p1.length();
    	
    	if (p0.endsWith("/") || p0.endsWith("\\")) {
    		len0--;
    	}
        
    	if (p1.endsWith("/") || p1.endsWith("\\")) {
    		len1--;
    	}
        
    	if (len0 != len1)
    		return false;
        
    	return p0.regionMatches(false, 0, p1, 0, len0);
    }
      
    public final boolean nameEquals(String name1) {
        return pathsEqual(name1, name);
    }
    
    public final boolean samePathAs(FileEntry entry) {
    	return pathEquals(entry.getPath());
    }
    
    public final boolean pathEquals(String path1) {
        // This follows the same rule as pathsEqual, but uses this entry's path as the left-hand
        // side.
        int len0 = path.length(), len1 = path1.length();
        
        if (path.endsWith("/") || path.endsWith("\\")) {
        	len0--;
        }
        
        if (path1.endsWith("/") || path1.endsWith("\\")) {
        	len1--;
        }
        
        if (len0 != len1)
        	return false;
        
        return path.regionMatches(false, 0, path1, 0, len0);
    }
    
    /**
     * This is used to generate a "long" description string to show all attributes of this file and all dependent files (e.g. linktarget)
     *
     */
    public String describe() {
        StringBuffer result = new StringBuffer();
        
        result.append(toString());
        
        if (isFile()) {
            result.append("\n");
            result.append("Size: ");
            result.append(ByteUtil.formatSize(getSize(), true));
        }
        
        // A modified value of 0 means unknown, so the date line is left out.
        if (getModified()>0) {
            result.append("\nModified: ");
            Calendar cc = Calendar.getInstance();
            cc.setTime(new Date(getModified()));
            result.append(ByteUtil.formatDate(cc));
        }
        
        result.append("\nType: ");
        result.append(describeType());
        
        result.append("\nRead: ");
        result.append(isReadable());
        
        result.append("\nWrite: ");
        result.append(isWritable());
        
        if (isLink()) {
            result.append("\n");
            result.append("Link target: ");                
            
            if (getLinkTarget()==null) {
                result.append("not found");
            } else {
                // This recursion always ends, because setLinkTarget refuses a link as a target.
                result.append(getLinkTarget().describe());
            }
            result.append("\n");
        }
        
        return result.toString();
    }
    
    public String getShortName() {
        return name;
    }
    
    private void updateExtension() {
        // An extension is set only for plain files, and only when at least two characters follow
        // the last dot. For "a.gz" it is "gz", but "a.c" and "a." get null.
        if ((type == 1) && (name != null) && ((!parent)) && (name.lastIndexOf('.') >= 0) && (name.lastIndexOf('.') < (name.length()-2) )) {
            extension = name.substring(name.lastIndexOf('.')+1).toLowerCase();
        } else {
            extension = null;
        }
    }
    
    public String getExtension() {
        return extension;
    }
    
    public void setName(String name) {
        if (name != null) {
            char unixDirSeparator = '/';
            
            // A lone "/" is accepted as a name, but any longer name that starts with '/' is
            // rejected. The empty name is also rejected.
            if (name.length()>1 && name.charAt(0)==unixDirSeparator) {
                throw new IllegalArgumentException("invalid name: "+name);
            }
            if (name.length()==0) {
                throw new IllegalArgumentException("invalid name: "+name);
            }
            
            if (type == 0) {
                // directories always end with a slash
                if (name.charAt(name.length()-1)!=unixDirSeparator) {
                    name = name + unixDirSeparator;
                }
            } else if (type == 2) {
                // For a link, the slash rule can only be applied once the target is known. With no
                // target, the name is kept exactly as given. Because setLinkTarget does not call
                // setName again, adding a target later does not adjust the name.
                if (linkTarget!=null) {
                    if (linkTarget.isDirectory()) {
                        if (name.charAt(name.length()-1)!=unixDirSeparator) {
                            name = name + unixDirSeparator;
                        }
                    } else {
                        if (name.charAt(name.length()-1)==unixDirSeparator) {
                            name = name.substring(0,name.length()-1);
                        }    
                    }
                }
            } else {
                // cut the trailing slash
                if (name.charAt(name.length()-1)==unixDirSeparator) {
                    name = name.substring(0,name.length()-1);
                }             
            }
            
            this.name = name;            
            
            // fullPath is rebuilt here from the path as it currently stands. The constructor calls
            // setPath only after setName, and setPath rebuilds fullPath again with the real path.
            fullPath = ByteUtil.buildFullPath(this);
            updateExtension();
        } else {
            throw new IllegalArgumentException("null name");
        }
    }
    
    /**
     * The full path of this entry, built whenever the name is set
     *
     */
    public String getFullPath() {
        return fullPath;
    }
    
    public int getType() {
        return type;
    }
    
    /**
     * Allows to change the object type for this filesystem entry
     * @param type The new type, one of
     * <pre>
     * 0: directory
     * 1: file
     * 2: link
     * </pre>
     */
    public void setType(int type) {
        // Setting the name again adds or removes the trailing slash and recomputes the extension
        // for the new type.
        this.type = type;
        // Ensure that the name is correctly adjusted
        setName(name);
    }

    public boolean compare(Object item1, Object item2) {
        // This returns true when item1's name sorts strictly before item2's. The comparison is
        // case-sensitive and includes any trailing '/'.
        return (((FileEntry)item1).name.compareTo(((FileEntry)item2).name)<0);
    }

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isLinkCapable() {
		return false;
	}
}
