/**
 * A file entry named "..", otherwise built exactly like its superclass.
 */
final class ParentEntry
    extends FileEntry
{
    ParentEntry(AbstractFileSystem fs, String longName, String dir, int length)
    {
        super(fs, longName, dir, length);
    }


    public String getName()
    {
        return "..";
    }

}
