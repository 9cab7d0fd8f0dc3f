/*
 * Single-method contract for writing byte data to an output stream.
 */
import java.io.IOException;
import java.io.OutputStream;

public interface BlockWriter {
  int write(byte data[], int i, int j, OutputStream out)
      throws IOException;
}
