/*
 * Receives view input events with key code and value, plus size and offset changes.
 */
package unnamed;

public interface ViewEventListener {
	void onEvent(int eventType, int keyCode, float value , boolean isEnd);

    void onSize(int width, int height);

    void onOffset(int x, int y);

	void onEventEnd(int eventType, int keyCode, float value , boolean isEnd);
}
