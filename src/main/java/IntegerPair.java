/*
 * Holds two big numbers read from, and rebuilt as, a two-element ASN.1 sequence of octet strings.
 */
import java.util.Enumeration;

public class IntegerPair
    extends Asn1Encodable {
  private BigNumber first;
  private BigNumber second;

  public IntegerPair(final Asn1Sequence seq) {
    // Any other element count is rejected before reading; elements are taken in order, first then
    // second.
    if (seq.size() != 2) {
      throw new IllegalArgumentException("Bad sequence size: " + seq.size());
    }
    final Enumeration objects = seq.getObjects();

    this.first = DerOctetString.getInstance(objects.nextElement()).toPrimitive();
    this.second = DerOctetString.getInstance(objects.nextElement()).toPrimitive();
  }

  public BigNumber getFirst() {
    return this.first;
  }

  public BigNumber getSecond() {
    return this.second;
  }

  public Asn1Object buildAsn1Object() {
    final DefaultStore v = new DefaultStore();
    v.add(new DerOctetString(this.getFirst()));
    v.add(new DerOctetString(this.getSecond()));
    return new DerSequence(v);
  }
}
