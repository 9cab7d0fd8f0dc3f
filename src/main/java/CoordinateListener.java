/**
 * Receives coordinate events.
 */
public interface CoordinateListener {

  /**
   * On move.
   * 
   * @param eventX the event x
   * @param eventY the event y
   */
  void onMove(int eventX, int eventY);
}
