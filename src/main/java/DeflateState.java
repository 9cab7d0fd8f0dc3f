import java.util.zip.Deflater;

/**
 * Compression state of a ZStream; java.util.zip.Deflater does the work. The pending fields are
 * kept for ZStream.flushPending and stay empty, as Deflater buffers its own output.
 */
final class DeflateState {
    byte[] pendingBuf = new byte[0];
    int pendingCount;
    int pendingOut;
    int status;

    private Deflater deflater;

    /** A negative windowBits means raw deflate data without zlib header and checksum. */
    int init(ZStream z, int level, int windowBits) {
        z.msg = null;
        // The zlib rules apply: 8..15 of either sign, and level -1 means the default level. The
        // result -2 is zlib's stream error.
        int bits = windowBits < 0 ? -windowBits : windowBits;
        if (bits < 8 || bits > 15 || level < -1 || level > 9) {
            return -2;
        }
        // Passing true leaves out the zlib header and the Adler-32 trailer.
        deflater = new Deflater(level, windowBits < 0);
        status = 0;
        return 0;
    }

    /** flush as zlib: 0 none, 2 sync, 3 full, 4 finish. */
    int deflate(ZStream z, int flush) {
        if (deflater == null || z.output == null || (z.input == null && z.inputAvail != 0)) {
            return -2;
        }
        if (deflater.finished()) {
            return 1;
        }
        if (z.inputAvail > 0) {
            // setInput replaces the earlier input. Bytes not consumed are given again, because
            // inputPos only moves by what was consumed.
            deflater.setInput(z.input, z.inputPos, z.inputAvail);
        } else {
            deflater.setInput(new byte[0], 0, 0);
        }
        if (flush == 4) {
            // Once finish is called it stays set, and later calls only drain output.
            deflater.finish();
        }
        int mode = flush == 2 ? Deflater.SYNC_FLUSH : (flush == 3 ? Deflater.FULL_FLUSH : Deflater.NO_FLUSH);
        // getBytesRead is a running total, so the bytes consumed in this call are taken as the
        // difference.
        long before = deflater.getBytesRead();
        int produced = deflater.deflate(z.output, z.outputPos, z.outputAvail, mode);
        int consumed = (int) (deflater.getBytesRead() - before);
        if (consumed > 0) {
            // The checksum covers only the input consumed. For example, 100 bytes offered and 60
            // read adds 60 bytes.
            z.adler = z.checksum.update(z.adler, z.input, z.inputPos, consumed);
        }
        z.inputPos += consumed;
        z.inputAvail -= consumed;
        z.totalIn += consumed;
        z.outputPos += produced;
        z.outputAvail -= produced;
        z.totalOut += produced;
        if (deflater.finished()) {
            return 1;
        }
        if (produced == 0 && consumed == 0) {
            // When nothing moved, such as with full output, the result is zlib's buffer error -5.
            return -5;
        }
        return 0;
    }
}
