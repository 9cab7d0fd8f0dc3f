/**
 * Advanced by repeated boolean-returning tick calls and painted onto a canvas by draw.
 */
public interface TimedTask {
  boolean tick();
  void draw(Canvas canvas);
}
