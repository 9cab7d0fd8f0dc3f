/*
 * Adapts a ZStream's input and output windows to a java.util.zip.Inflater, moving the stream's
 * positions and totals after each call and turning the inflater's state into the zlib-style codes;
 * init must succeed before inflate does any work.
 */
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Decompression state of a ZStream; java.util.zip.Inflater does the work. Status codes as zlib:
 * 0 ok, 1 stream end, -2 stream error, -3 data error, -5 no progress possible.
 */
final class InflateState {
    private Inflater inflater;

    /** A negative windowBits means raw deflate data without zlib header and checksum. */
    int init(ZStream z, int windowBits) {
        z.msg = null;
        int bits = windowBits < 0 ? -windowBits : windowBits;
        // Window sizes outside 8..15 bits are rejected; for example -15 passes as 15 and selects
        // raw mode.
        if (bits < 8 || bits > 15) {
            return -2;
        }
        inflater = new Inflater(windowBits < 0);
        return 0;
    }

    int inflate(ZStream z, int flush) {
        if (inflater == null || z.output == null || (z.input == null && z.inputAvail != 0)) {
            return -2;
        }
        if (inflater.finished()) {
            return 1;
        }
        // Input is set anew on every call from the stream's current position; with nothing left,
        // an empty array replaces any earlier input.
        if (z.inputAvail > 0) {
            inflater.setInput(z.input, z.inputPos, z.inputAvail);
        } else {
            inflater.setInput(new byte[0], 0, 0);
        }
        int produced;
        try {
            produced = inflater.inflate(z.output, z.outputPos, z.outputAvail);
        } catch (DataFormatException e) {
            z.msg = e.getMessage();
            return -3;
        }
        // With 100 bytes available and 30 remaining, 70 were consumed and the input window moves
        // forward by 70.
        int consumed = z.inputAvail - inflater.getRemaining();
        z.inputPos += consumed;
        z.inputAvail -= consumed;
        z.totalIn += consumed;
        z.outputPos += produced;
        z.outputAvail -= produced;
        z.totalOut += produced;
        if (inflater.finished()) {
            return 1;
        }
        if (inflater.needsDictionary()) {
            z.msg = "need dictionary";
            return -3;
        }
        // Neither input taken nor output written, as with a full output window or no input left,
        // gives -5 rather than 0.
        if (produced == 0 && consumed == 0) {
            return -5;
        }
        return 0;
    }

    boolean isFinished() {
        return inflater != null && inflater.finished();
    }
}
