/**
 * Builds a settings form whose controls are added depending on platform, logging support, proxy
 * type, UI factory and full version. For each control it records, at the same index, a settings
 * key, a value type and an invert flag. These lists must stay parallel to controls and valueTypes,
 * because loading in the constructor and saving in saveSettings both address them by that index.
 * Text fields print or parse integers for integer keys. Checkboxes store 1 or 0, flipped where the
 * invert flag is set. Choices store the selected index for integer keys. Saving clamps "_71" to
 * 0–1024 and "_75" to 0–20.
 */
class OptionsScreen extends OptionForm {
  private final String integerType;

  private final String stringType;

  private final String trueValue;

  private final String falseValue;

  private ObjectList keys;

  private ObjectList types;

  private ObjectList invertFlags;

  private MainApp environment;

  private final ProxySettingsWindow owner;

  public OptionsScreen(ProxySettingsWindow owner, MainApp environment, BrowserWindow parent) {
    super(environment, parent);

    this.owner = owner;

    stringType = "string";
    integerType = "integer";
    trueValue = "1";
    falseValue = "0";

    keys = new ObjectList();
    types = new ObjectList();
    invertFlags = new ObjectList();

    this.environment = environment;

    addChoice(Messages.getInstance().getString(138), new String[] { "SMALL", "MEDIUM", "LARGE" }, Messages.getInstance().getString(273), null);
    keys.add("_34");
    types.add(integerType);
    invertFlags.add(falseValue);

    if (environment.isLoggingSupported()) {
      addChoice(Messages.getInstance().getString(139), new String[] { "TRACE", "DEBUG", "INFO", "WARN", "ERROR", "NO LOG" }, Messages.getInstance().getString(274), null);
      keys.add("_36");
      types.add(integerType);
      invertFlags.add(falseValue);
    }

    if (ByteUtil.isBlackBerry()) {
      addChoice(Messages.getInstance().getString(140), new String[] { "DEFAULT", "BES/MDS", "BIS-B", "DIRECT TCP", "WIFI" }, Messages.getInstance().getString(275), null);
      keys.add("_62");
      types.add(integerType);
      invertFlags.add(falseValue);
    }

    addToggle(Messages.getInstance().getString(142), Messages.getInstance().getString(276), null);
    keys.add("_54");
    types.add(integerType);
    invertFlags.add(falseValue);

    if (!ByteUtil.isRestrictedPlatform() && !ByteUtil.isBlackBerry()) {
      addToggle("Native Text Input", "N/A", null);
      keys.add("_55");
      types.add(integerType);
      invertFlags.add(trueValue);
    }

    if (environment.isLoggingSupported()) {
      addToggle(Messages.getInstance().getString(143), Messages.getInstance().getString(277), null);
      keys.add("_56");
      types.add(integerType);
      invertFlags.add(falseValue);
    }

    addToggle(Messages.getInstance().getString(136), Messages.getInstance().getString(278), null);
    keys.add("_69");
    types.add(integerType);
    invertFlags.add(falseValue);

    addToggle(Messages.getInstance().getString(145), Messages.getInstance().getString(279), null);
    keys.add("_79");
    types.add(integerType);
    invertFlags.add(falseValue);

    if (!ByteUtil.isBlackBerry()) {
      addToggle(Messages.getInstance().getString(146), Messages.getInstance().getString(282), null);
      keys.add("_57");
      types.add(integerType);
      invertFlags.add(falseValue);
    }

    if (owner.getProxyType() == 2) {
      addToggle(Messages.getInstance().getString(147), Messages.getInstance().getString(280), null);
      keys.add("_58");
      types.add(integerType);
      invertFlags.add(falseValue);
    }

    addToggle(Messages.getInstance().getString(148), "N/A", null);
    keys.add("_77");
    types.add(integerType);
    invertFlags.add(falseValue);

    addToggle(Messages.getInstance().getString(149), Messages.getInstance().getString(281), null);
    keys.add("_80");
    types.add(integerType);
    invertFlags.add(falseValue);

    if (environment.getUiFactory() != null) {
      addTextField(Messages.getInstance().getString(150), true, false, true, Messages.getInstance().getString(283), null);
      keys.add("_71");
      types.add(integerType);
      invertFlags.add(falseValue);
    }

    if (!ByteUtil.isRestrictedPlatform()) {
	    addTextField(Messages.getInstance().getString(151), false, false, false, Messages.getInstance().getString(285), null);
	    keys.add("_28");
	    types.add(stringType);
	    invertFlags.add("0");
    }
    
    if (Device.getInstance().isFullVersion()) {
    	addTextField(Messages.getInstance().getString(152), true, false, true, Messages.getInstance().getString(284), null);
	    keys.add("_75");
	    types.add(integerType);
	    invertFlags.add("0");
    }

    for (int i = 0; i < valueTypes.getSize(); i++) {
      switch (((Integer) valueTypes.get(i)).intValue()) {
      // text and password fields
      case 0:
      case 1:
        if (types.get(i).equals(integerType))
          setText((StatusEvent) controls.get(i), ((Integer) SettingsStore.getValue((String) keys.get(i))).intValue() + "");
        else
          setText((StatusEvent) controls.get(i), (String) SettingsStore.getValue((String) keys.get(i)));
        break;
      // check box
      case 2:
        boolean checked = SettingsStore.getBoolean((String) keys.get(i));
        if (invertFlags.get(i).equals(trueValue)) { // inverted
          checked = !checked;
        }
        setChecked((StatusEvent) controls.get(i), checked);
        break;
      // choice box
      case 3:
        // just index as integer
        setSelectedIndex((StatusEvent) controls.get(i), ((Integer) SettingsStore.getValue((String) keys.get(i))).intValue());
        break;
      }
    }
  }

  public void saveSettings() {
    for (int i = 0; i < valueTypes.getSize(); i++) {
      switch (((Integer) valueTypes.get(i)).intValue()) {
      // text and password fields
      case 0:
      case 1:
        String value = getText((StatusEvent) controls.get(i));
        if (types.get(i).equals(integerType)) {
          int intval = Integer.parseInt(value);
          if (keys.get(i) == "_71") {
            intval = Math.max(Math.min(intval, 1024), 0);
          } else if (keys.get(i) == "_75") {
            intval = Math.max(0, Math.min(20, intval));
          }
          SettingsStore.putInt((String) keys.get(i), intval);
        } else
          SettingsStore.putString((String) keys.get(i), value);
        break;
      // check box
      case 2:
        value = isChecked((StatusEvent) controls.get(i)) ? trueValue : falseValue;
        // invert value if neccessary
        if (invertFlags.get(i).equals(trueValue)) {
          if (value.equals(falseValue))
            value = trueValue;
          else if (value.equals(trueValue))
            value = falseValue;
        }
        SettingsStore.putInt((String) keys.get(i), Integer.parseInt(value));
        break;
      // choice box
      case 3:
        if (types.get(i).equals(integerType))
          // just store index as integer
          SettingsStore.putInt((String) keys.get(i), getSelectedIndex((StatusEvent) controls.get(i)));
        else {
          value = getSelectedItem((StatusEvent) controls.get(i));
          SettingsStore.putString((String) keys.get(i), value);
        }
        break;
      }
    }
  }

  public boolean validate() {
    return super.validate();
  }
}
