package unnamed;

/**
 * Lifecycle hooks; onBind and onEvent are always given non-null arguments.
 */
public interface ScreenCallbacks {
    void onStart();

    void onStop();

    void onBind(@NeverNull ItemContainer itemContainer);

    void onEvent(@NeverNull FaceAdjustmentParamSnapshot paramsSnapshot);

    void onRelease();

}
