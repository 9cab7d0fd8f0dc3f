/**
 * Lets an object report a label string through getLabel.
 */
public interface Labeled {
  public String getLabel();
}
