/*
 * Callbacks for destroy, pause, resume, index changes and visibility changes.
 */
package unnamed;

public interface LifecycleListener {
    void onDestroy();
    void onPause();
    void onResume();

    void onIndexChanged(int index);

    void onVisibilityChanged(boolean visible);
}
