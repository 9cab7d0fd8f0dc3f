/**
 * Gives a connection a target screen and a sink for log messages.
 */
public interface ConnectionListener {
  Screen getTarget();
  void log(String message);
}
