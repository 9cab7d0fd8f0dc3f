/**
 * Holds the parsed fields of an X.509 TBSCertificate sequence, read by position: an optional
 * tagged version, then serial number, signature algorithm, issuer, a validity sequence of two
 * times, subject and public key info, then optional tagged fields. The given sequence is kept and
 * returned as the ASN.1 form, so the fields are read-only views of it.
 */
public class TbsCertificate
    extends Asn1Encodable 
    implements OidConstants, CertificateConstants
{
    Asn1Sequence sequence;
    DerOctetString version;
    DerOctetString serialNumber;
    AlgorithmId signature;
    DistinguishedName issuer;
    Time notBefore, notAfter;
    DistinguishedName subject;
    SubjectPublicKeyInfo subjectPublicKeyInfo;
    DerBitString issuerUniqueId;
    DerBitString subjectUniqueId;
    CertExtensions extensions;
    
    public static TbsCertificate getInstance(
        Object  obj)
    {
        // An existing instance is returned as is, a sequence is parsed, and anything else, null
        // included, throws.
        if (obj instanceof TbsCertificate)
        {
            return (TbsCertificate)obj;
        }
        else if (obj instanceof Asn1Sequence)
        {
            return new TbsCertificate((Asn1Sequence)obj);
        }
        
        throw new IllegalArgumentException("unknown object in factory");
    }

    public TbsCertificate(
        Asn1Sequence  _seq)
    {
        this.sequence = _seq;
        
        int offset = 0;
        
        // Without a leading tagged object the version is absent, so offset -1 moves every later
        // index down by one and the version defaults to 0.
        if (_seq.getObjectAt(0) instanceof DerTaggedObject)
        {
            version = DerOctetString.getInstance(_seq.getObjectAt(0));
        }
        else
        {
            offset = -1;
            version = new DerOctetString(0);
        }
        
        serialNumber = DerOctetString.getInstance(_seq.getObjectAt(offset + 1));
        signature = AlgorithmId.getInstance(_seq.getObjectAt(offset + 2));
        issuer = DistinguishedName.getInstance(_seq.getObjectAt(offset + 3));
        
        
        //
        // before and after dates
        //
        Asn1Sequence  dates = (Asn1Sequence)_seq.getObjectAt(offset + 4);
        notBefore = Time.getInstance(dates.getObjectAt(0));
        notAfter = Time.getInstance(dates.getObjectAt(1));

        subject = DistinguishedName.getInstance(_seq.getObjectAt(offset + 5));
    
        subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(_seq.getObjectAt(offset + 6));
        
        // extras counts the elements after the public key info; with offset 0 and 10 elements it
        // is 10 - 6 - 1 = 3, reading indexes 9, 8 and 7 in that order, each of which must be a
        // tagged object.
        for (int extras = _seq.size() - (offset + 6) - 1; extras > 0; extras--)
        {
            DerTaggedObject extra = (DerTaggedObject)_seq.getObjectAt(offset + 6 + extras);
            
            // Tags 1 and 2 are read as implicitly tagged bit strings and tag 3 as extensions;
            // other tags are skipped, and when a tag repeats the lower index, read last, wins.
            switch (extra.getTagNo())
            {
            case 1:
                issuerUniqueId = DerBitString.getInstance(extra, false);
                break;
            case 2:
                subjectUniqueId = DerBitString.getInstance(extra, false);
                break;
            case 3:
                extensions = CertExtensions.getInstance(extra);
            }
        }
    }
    
    public int getVersionNumber()
    {
        // The stored version is zero-based, so a stored 2 gives version 3 and an absent one gives
        // 1.
        return version.toPrimitive().intValue() + 1;
    }
    
    public DistinguishedName getIssuer()
    {
        return issuer;
    }
    
    public Time getNotBefore()
    {
        return notBefore;
    }
    
    
    
    public Time getNotAfter()
    {
        return notAfter;
    }

    public DistinguishedName getSubject()
    {
        return subject;
    }

    public SubjectPublicKeyInfo getSubjectPublicKeyInfo()
    {
        return subjectPublicKeyInfo;
    }
    
    public CertExtensions getExtensions()
    {
        // Null when the sequence had no field tagged 3.
        return extensions;
    }

    public Asn1Object buildAsn1Object()
    {
        return sequence;
    }
}
