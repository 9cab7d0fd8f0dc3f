/**
 * Text label whose text is a list marker built from number and style: decimal, upper or lower
 * alphabetic, upper or lower roman, or four spaces. setNumberStyle maps an outside style code onto
 * these indices and rebuilds the marker.
 */
class OrderedListLabel
    extends TextLabel {

  int number, style;
  static final String STYLE_NAMES[] = {
      "decimal", "upper-alpha", "lower-alpha",
      "upper-roman", "lower-roman", "none"};

  private String formatMarker(int number, int style) {
    // Zero and negative numbers always get the decimal form, whatever the style.
    if (number <= 0) {
      return number + ". ";
    }

    switch (style) {
      case 0:
        return number + ". ";
      case 1:
        return toAlphabetic(number, 'A');
      case 2:
        return toAlphabetic(number, 'a');
      case 3:
        return toRoman(number);
      case 4:
        return toRoman(number).toLowerCase();
      default:
        return "    ";
    }

  }

  /**
   * Each digit is taken after decrementing, so 26 gives Z and 27 gives AA; for 28, 27%26=1 gives
   * B, then 27/26=1 decrements to 0 giving A, so the result is AB.
   */
  static String toAlphabetic(int number, char offset) {
    String out = "";
    while (number > 0) {
      number--;
      char c = (char) ((number % 26) + offset);
      out = c + out;
      number /= 26;
    }
    return out + ". ";
  }

  private static final String[] ROMAN_ONES = {
      "", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX"};

  private static final String[] ROMAN_TENS = {
      "", "X", "XX", "XXX", "XL", "L", "LX", "LXX", "LXXX", "XC"};

  private String toRoman(int number) {
    // Only the last two digits are converted, so 104 becomes IV and 100 becomes just the ". "
    // suffix.
    number %= 100;
    return ROMAN_TENS[number / 10] +
        ROMAN_ONES[number % 10] + ". ";
  }

  // Ignored: the marker text is computed from the number and style.
  public void setValue(String label) {
  }

  public OrderedListLabel(int number, int style) {
    super();
    this.number = number;
    this.style = style;
    setLabelText(formatMarker(number, style));
    getStyle().setPadding(0, 0, 0, 0);
    getStyle().setMargin(0, 0, 0, 0);
    getNormalStyle().setTransparency(0x00);
  }

  public void setNumberStyle(int style) {
    if (style == -1) {
      return;
    }
    // Incoming codes sit four above the formatMarker indices; codes below four map to index 5,
    // none, whose marker is four spaces.
    this.style = style - 4;
    if (this.style < 0) {
      this.style = STYLE_NAMES.length - 1; //none
    }
    setLabelText(formatMarker(number, this.style));
    refresh();
  }
}
