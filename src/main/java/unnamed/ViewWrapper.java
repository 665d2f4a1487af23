/*
 * Holds a typed Android View with its id, accepts touch and navigation-state listeners, and can
 * detach.
 */
package unnamed;

import android.view.View;

public interface ViewWrapper<T extends View> {

    void bindView(T view);

    T getView();

    int getViewId();

    void setTouchListener(ViewTouchListener touchListener);

    void setCallback(NavigationStateListener state);

    void detach();
}
