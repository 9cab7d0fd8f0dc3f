/**
 * Callbacks that a long-running command uses to reach the user: prompts, choices and text input,
 * progress and detail updates, busy state, cancellation checks and enabled state.
 */
public interface UserPrompt {

  public void showBusy();

  public void checkCancelled() throws ConnectionException;

  public boolean isConfirmed();
  
  public void setEnabledState(boolean enabled);

  public void showMessage(String message);

  public String askChoice(String title, String message, String[] choices, int defaultOption);

  public String askInput(String title, String message, boolean secret, String defaultText);

  public void setProgress(int progress);

  public void showDetail(String detail);
}
