/*
 * Callbacks for a stream's start, size changes, session messages and stop.
 */
package unnamed;

public interface StreamListener {

  void onStart();

  void onResize(int w,int h);

  void onMessage(@NonNull2 RenderSession session);

  void onStop();

}
