/*
 * Holds five independent public boolean flags, each with a plain getter and setter. The fields are
 * public, so callers can bypass the accessors. Only enabled starts as true; the other four start
 * as false.
 */
package unnamed;

/** Bag of boolean flags. */
public class FlagSet {
  /**
   * The only flag that defaults to true, so a new FlagSet starts enabled with every other option
   * off.
   */
  public boolean enabled = true;
  public boolean sound = false;
  public boolean vibration = false;
  public boolean notifications = false;
  public boolean dark = false;

  public boolean getEnabled() {
    return enabled;
  }

  public boolean getNotifications() {
    return notifications;
  }

  public boolean getSound() {
    return sound;
  }

  public boolean getVibration() {
    return vibration;
  }

  public boolean getDark() {
    return dark;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setNotifications(boolean notifications) {
    this.notifications = notifications;
  }

  public void setSound(boolean sound) {
    this.sound = sound;
  }

  public void setVibration(boolean vibration) {
    this.vibration = vibration;
  }

  public void setDark(boolean dark) {
    this.dark = dark;
  }
}
