/*
 * Holds a certificate list and converts it to and from a layout of a 24-bit total length followed
 * by DER certificates that each carry a 24-bit length prefix. parse reads entries until the
 * declared total is used up, decoding each through an ASN.1 stream and rejecting any with bytes
 * left over.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class CertificateChain {
  protected Certificate[] certificates;

  protected static CertificateChain parse(final InputStream inStream) throws IOException {
    int length = StreamUtil.readUint24(inStream);
    final Vector v = new Vector();
    while (length > 0) {
      final int certLength = StreamUtil.readUint24(inStream);
      // Each entry uses its length plus 3 prefix bytes; a total of 1003 holding one 1000-byte
      // certificate ends at 0.
      length -= certLength + 3;
      final byte[] array = new byte[certLength];
      StreamUtil.readFully(array, inStream);
      final ByteArrayInputStream inStream2 = new ByteArrayInputStream(array);
      final Asn1InputStream derInputStream = new Asn1InputStream(inStream2);
      v.addElement(Certificate.getInstance(derInputStream.readObject()));
      if (inStream2.available() > 0) {
        throw new IllegalArgumentException("Sorry, there is garbage data left after the certificate");
      }
    }
    final Certificate[] array2 = new Certificate[v.size()];
    for (int i = 0; i < v.size(); ++i) {
      array2[i] = (Certificate) v.elementAt(i);
    }
    return new CertificateChain(array2);
  }

  protected void encode(final OutputStream outStream) throws IOException {
    final Vector v = new Vector();
    int total = 0;
    for (int i = 0; i < this.certificates.length; ++i) {
      final byte[] encoded = this.certificates[i].getEncoded("DER");
      v.addElement(encoded);
      total += encoded.length + 3;
    }
    // Two lengths precede the entries: total + 3, which also covers the inner 3-byte field, then
    // total itself.
    StreamUtil.writeUint24(total + 3, outStream);
    StreamUtil.writeUint24(total, outStream);
    for (int j = 0; j < v.size(); ++j) {
      StreamUtil.writeOpaque24( (byte[]) v.elementAt(j), outStream);
    }
  }

  public CertificateChain(final Certificate[] certificates) {
    this.certificates = certificates;
  }

  public Certificate[] getCertificates() {
    // A new array is returned so changes to it leave the chain alone; the certificates themselves
    // are shared.
    final Certificate[] array = new Certificate[this.certificates.length];
    System.arraycopy(this.certificates, 0, array, 0, this.certificates.length);
    return array;
  }
}
