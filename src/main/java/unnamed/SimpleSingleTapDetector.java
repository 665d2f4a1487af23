/*
 * Recognizes a single tap in a stream of MotionEvents and passes the lift-off position to a
 * callback. onTouchEvent is a small state machine on the tracking flag. DOWN starts it and records
 * the start point. MOVE ends it on timeout or on movement past the scaled touch slop, and CANCEL
 * or a second pointer also ends it. UP reports the tap if tracking is still on. Each transition is
 * logged through Logger3.e, with the logger's stack depth and offset written and then
 * conditionally restored around the call. State lives in plain fields with no synchronization.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * 单击检测器
 * DOWN 之后若没有因超时、移动超出触摸阈值、多指或取消事件而中止，则在 UP 时回调抬起的位置
 */
public final class SimpleSingleTapDetector {
    /**
     * Receives the x and y of the UP event, not of the DOWN event.
     */
    @NonNull
    public final Function2<Float, Float, Unit> onSingleTap;
    /**
     * Squared so the movement check compares squared distances without a square root. Example: a
     * slop of 8 px gives 64.
     */
    public final float touchSlopSquared;
    /**
     * Milliseconds from ViewConfiguration, compared against event time minus down time.
     */
    public final int tapTimeout;
    /**
     * True from DOWN until the tap is reported or cancelled.
     */
    public boolean tracking;
    /**
     * Position of the DOWN event; MOVE measures distance from here.
     */
    public float downX;
    public float downY;


    public boolean isTracking() {
        return this.tracking;
    }

    /**
     * DOWN always returns true so the rest of the gesture keeps arriving. For the other codes the
     * result is whether a tap is still being tracked, so it is false right after a tap is reported
     * or tracking is cancelled.
     */
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // getActionMasked strips the pointer index, so a second finger arrives as
        // ACTION_POINTER_DOWN whatever index it has.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A new DOWN restarts tracking even if the previous gesture never ended.
                this.tracking = true;
                this.downX = event.getX();
                this.downY = event.getY();
                // 临时设置日志的堆栈参数，输出后若未被改动则恢复原值
                Logger3 logger = Logger3.INSTANCE;
                // Depth and offset are read outside the lock, snapshotted again under the config's
                // lock and written back. After logging, the snapshot is restored only if no other
                // code changed the values in between. With logging disabled the config is left
                // untouched.
                int stackDepth = logger.getConfig().getStackDepth();
                int stackOffset = logger.getConfig().getStackOffset();
                if (logger.getConfig().isEnabled()) {
                    int savedDepth;
                    int savedOffset;
                    synchronized (logger.getConfig()) {
                        savedDepth = logger.getConfig().getStackDepth();
                        savedOffset = logger.getConfig().getStackOffset();
                    }
                    logger.getConfig().setStackDepth(stackDepth);
                    logger.getConfig().setStackOffset(stackOffset);
                    try {
                        Logger3.e("SimpleSingleTapDetector", "start detecting single tap at (" + this.downX + ", " + this.downY + ")");
                    } finally {
                        synchronized (logger.getConfig()) {
                            if (logger.getConfig().getStackDepth() == stackDepth && logger.getConfig().getStackOffset() == stackOffset) {
                                logger.getConfig().setStackDepth(savedDepth);
                                logger.getConfig().setStackOffset(savedOffset);
                            }
                        }
                    }
                }

                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (!this.tracking) {
                    return false;
                }

                // The callback runs before tracking is cleared; if it throws, the exception
                // propagates and tracking stays true.
                this.onSingleTap.invoke(event.getX(), event.getY());
                this.tracking = false;
                Logger3 logger = Logger3.INSTANCE;
                int stackDepth = logger.getConfig().getStackDepth();
                int stackOffset = logger.getConfig().getStackOffset();
                if (logger.getConfig().isEnabled()) {
                    int savedDepth;
                    int savedOffset;
                    synchronized (logger.getConfig()) {
                        savedDepth = logger.getConfig().getStackDepth();
                        savedOffset = logger.getConfig().getStackOffset();
                    }
                    logger.getConfig().setStackDepth(stackDepth);
                    logger.getConfig().setStackOffset(stackOffset);
                    try {
                        Logger3.e("SimpleSingleTapDetector", "single tap detected at (" + event.getX() + ", " + event.getY() + ")");
                    } finally {
                        synchronized (logger.getConfig()) {
                            if (logger.getConfig().getStackDepth() == stackDepth && logger.getConfig().getStackOffset() == stackOffset) {
                                logger.getConfig().setStackDepth(savedDepth);
                                logger.getConfig().setStackOffset(savedOffset);
                            }
                        }
                    }
                }
                // Falls through to the final return, which gives false now that tracking is off.
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!this.tracking) {
                    return false;
                }

                // Elapsed time since the gesture's DOWN, taken from the events themselves.
                // Example: tapTimeout 100, down time 1000 and event time 1150 give 150, which
                // cancels. The timeout is checked only on MOVE; UP does not look at elapsed time.
                long duration = event.getEventTime() - event.getDownTime();
                if (duration > (long) this.tapTimeout) {
                    this.tracking = false;
                    Logger3 logger = Logger3.INSTANCE;
                    int stackDepth = logger.getConfig().getStackDepth();
                    int stackOffset = logger.getConfig().getStackOffset();
                    if (logger.getConfig().isEnabled()) {
                        int savedDepth;
                        int savedOffset;
                        synchronized (logger.getConfig()) {
                            savedDepth = logger.getConfig().getStackDepth();
                            savedOffset = logger.getConfig().getStackOffset();
                        }
                        logger.getConfig().setStackDepth(stackDepth);
                        logger.getConfig().setStackOffset(stackOffset);
                        try {
                            Logger3.e("SimpleSingleTapDetector", "cancel detecting single tap due to timeout");
                        } finally {
                            synchronized (logger.getConfig()) {
                                if (logger.getConfig().getStackDepth() == stackDepth && logger.getConfig().getStackOffset() == stackOffset) {
                                    logger.getConfig().setStackDepth(savedDepth);
                                    logger.getConfig().setStackOffset(savedOffset);
                                }
                            }
                        }
                    }
                } else {
                    float dx = event.getX() - this.downX;
                    float dy = event.getY() - this.downY;
                    // Example with slop 8 (squared 64): a move of (6, 6) gives 72 and cancels, and
                    // a move of (5, 5) gives 50 and keeps tracking. A distance exactly equal to
                    // the slop also keeps tracking.
                    float distanceSquared = dx * dx + dy * dy;
                    if (distanceSquared > this.touchSlopSquared) {
                        this.tracking = false;
                        Logger3 logger = Logger3.INSTANCE;
                        int stackDepth = logger.getConfig().getStackDepth();
                        int stackOffset = logger.getConfig().getStackOffset();
                        if (logger.getConfig().isEnabled()) {
                            int savedDepth;
                            int savedOffset;
                            synchronized (logger.getConfig()) {
                                savedDepth = logger.getConfig().getStackDepth();
                                savedOffset = logger.getConfig().getStackOffset();
                            }
                            logger.getConfig().setStackDepth(stackDepth);
                            logger.getConfig().setStackOffset(stackOffset);
                            try {
                                Logger3.e("SimpleSingleTapDetector", "cancel detecting single tap due to movement");
                            } finally {
                                synchronized (logger.getConfig()) {
                                    if (logger.getConfig().getStackDepth() == stackDepth && logger.getConfig().getStackOffset() == stackOffset) {
                                        logger.getConfig().setStackDepth(savedDepth);
                                        logger.getConfig().setStackOffset(savedOffset);
                                    }
                                }
                            }
                        }
                    }
                }
                // Returns true while the finger stays within time and slop, and false once this
                // MOVE has cancelled.
                break;
            }
            // A cancelled gesture ends tracking without calling the callback.
            case MotionEvent.ACTION_CANCEL: {
                if (!this.tracking) {
                    return false;
                }
                this.tracking = false;
                Logger3 logger = Logger3.INSTANCE;
                int stackDepth = logger.getConfig().getStackDepth();
                int stackOffset = logger.getConfig().getStackOffset();
                if (logger.getConfig().isEnabled()) {
                    int savedDepth;
                    int savedOffset;
                    synchronized (logger.getConfig()) {
                        savedDepth = logger.getConfig().getStackDepth();
                        savedOffset = logger.getConfig().getStackOffset();
                    }
                    logger.getConfig().setStackDepth(stackDepth);
                    logger.getConfig().setStackOffset(stackOffset);
                    try {
                        Logger3.e("SimpleSingleTapDetector", "cancel detecting single tap due to cancel event");
                    } finally {
                        synchronized (logger.getConfig()) {
                            if (logger.getConfig().getStackDepth() == stackDepth && logger.getConfig().getStackOffset() == stackOffset) {
                                logger.getConfig().setStackDepth(savedDepth);
                                logger.getConfig().setStackOffset(savedOffset);
                            }
                        }
                    }
                }
                break;
            }
            // A second finger ends tracking, so the gesture's final UP returns false without
            // reporting a tap.
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (!this.tracking) {
                    return false;
                }
                this.tracking = false;
                Logger3 logger = Logger3.INSTANCE;
                int stackDepth = logger.getConfig().getStackDepth();
                int stackOffset = logger.getConfig().getStackOffset();
                if (logger.getConfig().isEnabled()) {
                    int savedDepth;
                    int savedOffset;
                    synchronized (logger.getConfig()) {
                        savedDepth = logger.getConfig().getStackDepth();
                        savedOffset = logger.getConfig().getStackOffset();
                    }
                    logger.getConfig().setStackDepth(stackDepth);
                    logger.getConfig().setStackOffset(stackOffset);
                    try {
                        Logger3.e("SimpleSingleTapDetector", "cancel detecting single tap due to multi-touch");
                    } finally {
                        synchronized (logger.getConfig()) {
                            if (logger.getConfig().getStackDepth() == stackDepth && logger.getConfig().getStackOffset() == stackOffset) {
                                logger.getConfig().setStackDepth(savedDepth);
                                logger.getConfig().setStackOffset(savedOffset);
                            }
                        }
                    }
                }
            }
        }
        // Actions not handled above, such as ACTION_POINTER_UP, leave tracking unchanged and
        // return it as is.
        return this.tracking;
    }

    public SimpleSingleTapDetector(@NonNull Context context, @NonNull Function2<? super Float, ? super Float, Unit> onSingleTap) {
        this.onSingleTap = (Function2) onSingleTap;
        // Scaled touch slop is in pixels for this context's display density.
        float touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.touchSlopSquared = touchSlop * touchSlop;
        // getTapTimeout is static and does not depend on the context.
        this.tapTimeout = ViewConfiguration.getTapTimeout();
    }
}
