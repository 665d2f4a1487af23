/*
 * Callback interface pairing a start notification with a stop notification.
 */
package unnamed;

public interface LifecycleListener2 {
   void onStart();

   void onStop();
}
