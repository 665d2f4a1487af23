/*
 * Declares start, stop, pause and resume callbacks and a bind step that attaches an ItemContainer
 * host.
 */
package unnamed;

public interface LifecycleCallbacks {

    void onStart();

    void onStop();

    void bind(@NonNull2 ItemContainer host);

    void onPause();

    void onResume();

}
