/*
 * Writes its set with an indefinite length when the stream is a BER or ASN.1 output stream, and
 * uses the inherited definite-length DER encoding for any other stream.
 */
import java.io.IOException;
import java.util.Enumeration;

public class IndefiniteLengthSequence
    extends DerSet {
  public IndefiniteLengthSequence() {
  }

  IndefiniteLengthSequence(final AbstractBase inObj, final boolean flag) {
    super(inObj, flag);
  }

  void encode(final DerOutputStream derOutputStream)
      throws IOException {
    if ( (!(derOutputStream instanceof BerOutputStream)) &&
        (!(derOutputStream instanceof Asn1OutputStream))) {
      super.encode(derOutputStream);
    }
    else {
      // constructed SET tag with indefinite length, closed by two zero bytes
      derOutputStream.write(49);
      derOutputStream.write(128);
      // Each element is written with the stream's own object encoding before the end marker.
      final Enumeration elements = this.getObjects();
      while (elements.hasMoreElements()) {
        derOutputStream.writeObject(elements.nextElement());
      }
      derOutputStream.write(0);
      derOutputStream.write(0);
    }
  }
}
