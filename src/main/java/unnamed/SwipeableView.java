/*
 * Wraps a view of type T and reports whether a swipe may begin and whether it may end.
 */
package unnamed;

import android.view.View;

public interface SwipeableView<T extends View> {

    boolean canStartSwipe();

    boolean canEndSwipe();

    void setView(T view);

    T getView();
}
