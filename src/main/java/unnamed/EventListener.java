package unnamed;

/**
 * Listener for events.
 */
public interface EventListener {

  /**
   * Handles one event as it arrives.
   */
  void onEvent(@NonNull EventData eventData);

  /**
   * Handles the same event along with a caller-supplied code and its creation time.
   */
  void onEventAt(int what, @NonNull EventData eventData, long createTime);

  /**
   * Listener that ignores every event.
   */
  final class NoOpEventListener implements EventListener {

    /**
     * Shared instance. It holds no state, so every caller can use this one.
     */
    @NonNull
    public static final NoOpEventListener INSTANCE = new NoOpEventListener();

    @Override
    public void onEvent(@NonNull EventData eventData) {
      // No-op.
    }

    @Override
    public void onEventAt(int what, @NonNull EventData eventData, long createTime) {
      // No-op.
    }
  }
}
