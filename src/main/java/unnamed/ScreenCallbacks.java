/*
 * Callbacks for start, stop, binding an item container, parameter snapshot events and release.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public interface ScreenCallbacks {
    void onStart();

    void onStop();

    void onBind(@NotNull ItemContainer itemContainer);

    void onEvent(@NotNull FaceAdjustmentParamSnapshot paramsSnapshot);

    void onRelease();

}
