/**
 * A Time object.
 * <pre>
 *       Time ::= CHOICE {
 *            utcTime        UTCTime,
 *            generalTime    GeneralizedTime }
 * </pre>
 */
public class Time
    implements Encodable, Marker3
{
    /**
     * Always a UtcTime or GeneralTime, as the constructor enforces; getTime casts on that basis.
     */
    Asn1Object  time;

    /**
     * Creates a Time object from a given object.
     * <p>
     * Accepted inputs:
     * <ul>
     *  <li> {@link UtcTime UTCTime} object
     *  <li> {@link GeneralTime GeneralizedTime} object
     * </ul>
     *
     * @param time an object to be converted.
     *
     * @throws IllegalArgumentException if the object cannot be converted.
     */
    public Time(
        Asn1Object time)
    {
        // A null argument fails both instanceof checks and is rejected too.
        if (!(time instanceof UtcTime)
                && !(time instanceof GeneralTime))
        {
            throw new IllegalArgumentException("unknown object passed to Time");
        }

        this.time = time;
    }

    /**
     * Creates a Time object from a given object.
     * <p>
     * Accepted inputs:
     * <ul>
     *  <li> {@link Time Time} object
     *  <li> {@link UtcTime UTCTime} object
     *  <li> {@link GeneralTime GeneralizedTime} object
     * </ul>
     *
     * @param time an object to be converted.
     *
     * @throws IllegalArgumentException if the object cannot be converted.
     */
    public static Time getInstance(Object time)
    {
        if (time instanceof Time)
        {
            // Returned as is, without making a new object.
            return (Time)time;
        }
        else if (time instanceof UtcTime)
        {
            return new Time((UtcTime)time);
        }
        else if (time instanceof GeneralTime)
        {
            return new Time((GeneralTime)time);
        }

        throw new IllegalArgumentException("unknown object in factory");
    }

    /**
     * Returns the time.
     *
     * @return a string representation of the time.
     */
    public String getTime()
    {
        if (time instanceof UtcTime)
        {
            return ((UtcTime)time).getTimeString();
        }

        // Anything that is not a UtcTime here must be a GeneralTime, so the cast holds.
        return ((GeneralTime)time).getTimeString();
    }

    /**
     * Returns the time chosen.
     *
     * @return either a UTC Time object or a Generalized Time object.
     */
    public Asn1Object toAsn1Object()
    {
        // Returns the wrapped object itself.
        return time;
    }
}
