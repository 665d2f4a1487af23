/*
 * No-op implementations of two listener interfaces, for callers that must pass a listener but need
 * no callbacks.
 */
package unnamed;

public interface ListenerStubs {
    class EmptyFloatListener implements ViewTouchListener {
        @Override
        public void onOffsetChanged(ViewWrapper view, int index, float value) {}
    }
    class EmptyIntListener implements NavigationStateListener {
        @Override
        public void onStateChanged(ViewWrapper view, int index, int state) {}
    }
}
