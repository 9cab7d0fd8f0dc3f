/**
 * Mirrors a text field into a wrapped input. Text that is set or committed here is copied to the
 * wrapped input. The cursor position is passed on only when the wrapped input is a NamedBase.
 * Acceptance of new text is decided by a wrapped NamedBase, and any other wrapped input accepts
 * everything.
 */
class TextInputWrapper extends NamedBase {
  private final TextInput wrappedInput;

  private final InputOwner owner;

  TextInputWrapper(InputOwner parent, TextInput wrappedInput) {
    this.owner = parent;
    this.wrappedInput = wrappedInput;
  }

  public boolean isFocusable() {
    return true;
  }

  public String getKindName() {
    return "VKBTextInput";
  }

  public void commitText() {
    // The text is committed locally first, so getText below returns the committed value.
    super.commitText();
    wrappedInput.setText(getText());
    if (wrappedInput instanceof NamedBase) {
      ((NamedBase) wrappedInput).setCursor(getCursorPosition());
    }
  }

  public void setCursor(int position) {
    super.setCursor(position);
    // The cursor is forwarded only when the position is strictly inside the wrapped text: for
    // "abc", positions 0 to 2 are passed on and 3 is not.
    if ((wrappedInput != null) && (wrappedInput.getText().length() > position)) {
      if (wrappedInput instanceof NamedBase) {
        ((NamedBase) wrappedInput).setCursor(position);
      }
    }
  }

  public void setText(String value) {
    super.setText(value);
    if (wrappedInput != null) {
      wrappedInput.setText(value);
    }
  }

  public boolean acceptsText(String value) {
    if (wrappedInput instanceof NamedBase) {
      return ((NamedBase) wrappedInput).acceptsText(value);
    } else {
      return true;
    }
  }
}
