/**
 * Parses a char buffer: an optional '|' header (payload or flag 0x02)
 * followed by three-char records, where a '#' record sets flag 0x01.
 */
public class FrameHeaderParser {
    char[] buffer;
    int length;
    char[] payload;
    int flags;
    /**
     * Stays -1 unless the (tag, buffer) constructor sets it, which happens only after parsing has
     * run.
     */
    int tag = -1;

    public FrameHeaderParser(int tag, char[] buffer) {
        this(buffer, buffer.length);
        this.tag = tag;
    }

    public FrameHeaderParser(char[] buffer, int length) {
        parse(buffer, length);
    }

    /**
     * Flags and payload are cleared on each call, so parsing a new buffer never keeps results from
     * the previous one; a null or empty buffer leaves them cleared.
     */
    public void parse(char[] buffer, int length) {
        this.buffer = buffer;
        this.length = length;
        this.flags = 0;
        this.payload = null;
        if (buffer == null || length == 0) return;
        // Capping at the array size keeps a length larger than the buffer from reading past its
        // end.
        int end = Math.min(length, buffer.length);
        // The header needs '|' first, the char at index 2 used as an index that is in range and
        // points at 'E', and at least six chars; for example buffer[2] = 5 requires buffer[5] ==
        // 'E'.
        if (end >= 3 && buffer[0] == '|' &&
            isIndexInRange((short)buffer[2], end) &&
            buffer[0 + (short)buffer[2]] == 'E' && end >= 6) {
            char sub = buffer[3];
            if (sub == 'A') {
                char asize = buffer[4];
                // The size in buffer[4] must fit in the chars after index 6; with end 10 at most 4
                // chars are copied.
                if (asize <= end - 6) {
                    this.payload = new char[asize];
                    System.arraycopy(buffer, 6, this.payload, 0, asize);
                }
            } else if (sub == '^') {
                this.flags |= 0x02;
            }
        }
        // The record scan starts again at index 0, so header chars are read as records too; each
        // pass adds at least 3 to i, so the loop always ends.
        for (int i = 0; i < end;) {
            char type = buffer[i + 0];
            switch (type) {
            case '#': this.flags |= 0x01; return;
            case 'A':
                if (i + 1 >= end) return;
                i += buffer[i + 1]; break;
            case '[':
                if (i + 1 >= end) return;
                i += buffer[i + 1] * 2; break;
            }
            if (i > end - 3) return;
            i += 3;
        }
    }

    private static boolean isIndexInRange(int index, int end) {
        return index >= 0 && index < end;
    }

}
