/*
 * Recognises a single tap in a touch stream. A down event starts tracking, and an up event calls
 * onTap with the up position only if tracking is still on. Tracking stops when a move comes after
 * the tap timeout, drifts past the touch slop, or the gesture is cancelled or gains a second
 * pointer. The return value tells the view whether the gesture is still a tap candidate.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * 轻点事件跟踪辅助类，负责识别有效轻点并回调坐标。
 * - instruction：在 View.onTouchEvent 内调用 {@link #onTouchEvent(MotionEvent)}。
 */
public final class TapDetector {

    /**
     * 轻点触发后的回调，暴露事件发生点坐标。
     */
    @NonNull2
    public final Function2<? super Float, ? super Float, Unit> onTap;
    /**
     * 系统定义的最小触摸滑动阈值平方，用于过滤细微移动。
     */
    public final float touchSlopSquared;
    /**
     * 系统配置的最大轻点时长，超过后不再视为轻点。
     */
    public final int tapTimeout;

    /**
     * 当前是否处于跟踪状态。
     */
    public boolean tracking;

    /**
     * 记录按下起点的 X 坐标，用于计算移动距离。
     */
    public float downX;

    /**
     * 记录按下起点的 Y 坐标，用于计算移动距离。
     */
    public float downY;

    public TapDetector(@NonNull2 Context context, @NonNull2 Function2<? super Float, ? super Float, Unit> onTap) {
        /**
         * 构建轻点检测器，初始化系统参数与回调。
         */
        this.onTap = onTap;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Squared once here so move distances can be compared without a square root, e.g. a slop
        // of 8 px gives 64.
        this.touchSlopSquared = (float) Math.pow(configuration.getScaledTouchSlop(), 2);
        this.tapTimeout = ViewConfiguration.getTapTimeout();
    }

    /**
     * 处理触摸事件流，判定是否构成轻点。
     *
     * @param event Android 原生 MotionEvent，包含按下/移动/抬起信息。
     * @return true 表示仍在跟踪当前轻点，false 表示未处理或已结束。
     */
    public final boolean onTouchEvent(@NonNull2 MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.tracking = true;
                this.downX = event.getX();
                this.downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (!this.tracking) {
                    return false;
                }
                // Time is measured from the gesture's down time, so a finger still moving after
                // the timeout stops the tap even within the slop.
                if (event.getEventTime() - event.getDownTime() > tapTimeout) {
                    this.tracking = false;
                    return false;
                }
                float deltaX = event.getX() - this.downX;
                float deltaY = event.getY() - this.downY;
                // Checked against the squared slop, e.g. with 64 a move of (6, 5) gives 61 and
                // keeps tracking, while (6, 6) gives 72 and ends it.
                if ((deltaX * deltaX + deltaY * deltaY) > this.touchSlopSquared) {
                    this.tracking = false;
                    return false;
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (!this.tracking) {
                    return false;
                }
                // Reports the up event's coordinates, not the down point, and returns false
                // because the gesture is over.
                this.onTap.invoke(event.getX(), event.getY());
                this.tracking = false;
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
            // A second finger ends tap tracking just as a cancel does.
            case MotionEvent.ACTION_POINTER_DOWN:
                this.tracking = false;
                return false;
            default:
                // Other actions, such as a secondary pointer lifting, leave state unchanged and
                // only report whether tracking goes on.
                return this.tracking;
        }
    }

    /**
     * 返回当前轻点识别是否处于跟踪状态。
     *
     * @return true 表示仍在监听手势。
     */
    public final boolean isTracking() {
        return this.tracking;
    }
}
