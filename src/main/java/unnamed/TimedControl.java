/*
 * Declares seeking to a position, resetting, and setting a millisecond deadline.
 */
package unnamed;

public interface TimedControl {
  void seekTo(long position);
  void reset();
  void setDeadline(long deadlineMillis);
}
