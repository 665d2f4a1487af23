/*
 * Routes each touch gesture to a single handler, with the field currentHandler carrying it between
 * calls. onTouchEvent sets it on down and clears it on up, on cancel or when an event goes
 * unconsumed. cancel() clears it after notifying the handler.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

/**
 * Touch Event Dispatcher
 *
 * 在 ACTION_DOWN 时通过工厂创建处理器，并把同一手势的后续事件交给它，
 * 手势结束或处理器不再消费事件时释放。
 */
@StabilityInferred(parameters = 0)
public final class TouchEventDispatcher implements FlowAdapter {

    public static final int $stable = 8;
    @NonNull2
    public final Function1<MotionEvent, FlowAdapter> handlerFactory;
    @Nullable
    public FlowAdapter currentHandler;

    /**
     * 创建一个新的触摸事件调度器
     *
     * @param handlerFactory Factory function to create appropriate handler based on initial event
     */
    public TouchEventDispatcher(@NonNull2 Function1<? super MotionEvent, ? extends FlowAdapter> handlerFactory) {
        super();
        this.handlerFactory = (Function1<MotionEvent, FlowAdapter>) handlerFactory;
    }

    @Override
    public boolean onTouchEvent(@NonNull2 MotionEvent event) {
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            // A new down always replaces any handler still active, without cancelling it. A null
            // from the factory leaves the whole gesture unhandled.
            currentHandler = (handlerFactory).invoke(event);
        }

        FlowAdapter local2 = currentHandler;
        if (local2 == null) {
            // 没有活动处理器
            return false;
        }

        boolean consumed = local2.onTouchEvent(event);

        // For example, a handler that returns true for down and false for the first move is
        // dropped, so later moves return false without reaching it.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || !consumed) {
            currentHandler = null;
        }

        return consumed;
    }

    public final boolean hasActiveHandler() {
        return currentHandler != null;
    }

    public final void cancel() {
        if (currentHandler != null) {
            // SourceFlowAdapter handlers get their own cancel. Other handlers receive a synthetic
            // ACTION_CANCEL at (0,0), timestamped now.
            if ((currentHandler instanceof SourceFlowAdapter)) {
                ((SourceFlowAdapter) currentHandler).cancel();
            } else {
                // 合成一个取消事件
                long now = SystemClock.uptimeMillis();
                MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
                (currentHandler).onTouchEvent(cancel);
                // obtain takes the event from a shared pool, so it is recycled as soon as the
                // handler returns.
                cancel.recycle();
            }
        }
        currentHandler = null;
    }
}
