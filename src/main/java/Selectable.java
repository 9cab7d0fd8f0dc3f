/**
 * Item with a label and a selected flag that can be set and read.
 */
public interface Selectable {
  String getLabel();
  void setSelected(boolean arg);
  boolean isSelected();
}
