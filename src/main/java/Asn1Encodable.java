/*
 * Turns a subclass's ASN.1 object into BER or DER bytes, and bases equality and hashing on that
 * object. Subclasses supply buildAsn1Object. encodeBer, encode and getEncoded write this object
 * through a BER or DER output stream. equals and hashCode rebuild the object on every call.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class Asn1Encodable implements Encodable {
  public byte[] encodeBer() throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    BerOutputStream bos = new BerOutputStream(baos);
    bos.writeObject(this);
    return baos.toByteArray();
  }

  public byte[] encode(String encoding) throws IOException {
    if (encoding.equals("DER")) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DerOutputStream dos = new DerOutputStream(baos);
      dos.writeObject(this);
      return baos.toByteArray();
    }
    // Any encoding name other than exactly "DER" (case-sensitive) falls back to BER.
    return encodeBer();
  }

  public byte[] getEncoded() {
    try {
      return encode("DER");
    } catch (IOException e) {
      return null;
    }
  }

  public int hashCode() {
    return buildAsn1Object().hashCode();
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Encodable)) {
      return false;
    }
    Encodable other = (Encodable) o;
    Asn1Object thisObject = buildAsn1Object();
    Asn1Object otherObject = other.toAsn1Object();
    return thisObject.equals(otherObject);
  }

  public Asn1Object toAsn1Object() {
    return buildAsn1Object();
  }

  public abstract Asn1Object buildAsn1Object();
}
