/**
 * A FileEntry that also carries a PathMapping. It reports whether the factory's full path equals
 * the mapping's public path, adds used and total space to its description when the factory reports
 * sizes, and copies itself with the same fields and mapping.
 */
public class FileSystemNode extends FileEntry {
	private static final Logger log4 = Logger.getLogger(FileSystemNode.class);

    private final PathMapping source;

    public FileSystemNode(
        AbstractFileSystem factory,
        String shortName,
        String path,
        int type,
        PathMapping mapping) {
        super(factory, shortName, path, type);
        this.source = mapping;
    }

    public PathMapping getSource() {
        return this.source;
    }

    public boolean isLinkCapable() {
        String fullPath =
            this.getFactory().getFullPath(this, true);
        // With no mapping, the full path is compared against the literal text "null".
        String check = (source == null ? "null" : source.getPublicPath());
        return fullPath.equals(check);
    }

    public String describe() {
        // Precondition: the factory must implement LocalFileInterface. The cast runs outside the
        // try, so any other type propagates a ClassCastException.
        LocalFileInterface lei = (LocalFileInterface) this.getFactory();
        if (lei != null) {
            try {
				long[] sizes = lei.getUsedAndTotalSize(this);
				if (sizes != null) {
					// Integer division rounds down to whole megabytes: 5,767,168 bytes (5.5 MB) is
					// shown as 5.
					long used = sizes[0] / (1024 * 1024);
					long total = sizes[1] / (1024 * 1024);

					return new StringBuffer().append(super.describe()).append(
							"\nFilesystem:\nUsed: ").append(used).append(" MB\nTotal: ").append(total).append(" MB").toString();
				}
            }
            catch (Exception e) {
            	e.printStackTrace();
            	if (log4.isErrorEnabled())
					log4.errorCause("problem getting usagedata: ", e);
            }
        }
        // Reached when there is no factory, the sizes array is null, or the size lookup threw.
        return super.describe();
    }

    public FileEntry copy() {
        return new FileSystemNode(super.getFactory(),
            super.getShortName(),
            super.getPath(),
            super.getType(),
            this.getSource());
    }
}
