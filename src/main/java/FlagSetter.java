/**
 * Single-method callback that receives a boolean flag value.
 */
public interface FlagSetter
{
    void setFlag(boolean flag);
}
