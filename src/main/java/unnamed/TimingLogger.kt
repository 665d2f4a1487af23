/*
 * Logs timing checkpoints under the tag "test_time" through LogUtils2, only while its config is
 * enabled. startTiming resets both clocks and logs a start mark. Each logStep then logs the time
 * since the previous step and since the start. Both clocks live in this singleton, so startTiming
 * must run first.
 */
package unnamed

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * 时间耗时记录器
 */
object TimingLogger {
    private var startTime = 0L
    private var lastStepTime = 0L

    @JvmStatic
    fun logStep(vararg meg: Any?) {
        if (!LogUtils2.config().isEnabled()) return
        // Example: start at 1000 ms and a step at 1250 logs 250 ms and 250 ms total; a second step
        // at 1400 logs 150 ms and 400 ms.
        logTiming(isStart = false, *meg)
    }

    /**
     * 包含开始到当前时刻的总耗时
     */
    fun elapsedSinceStart(): Duration = (System.currentTimeMillis() - startTime).toDuration(DurationUnit.MILLISECONDS)

    private fun logTiming(isStart: Boolean, vararg meg: Any?) {
        val now = System.currentTimeMillis()
        // Raised to 2 only for these log calls and put back to 0 at the end.
        LogUtils2.config().setStackIndex(2)

        if (isStart) {
            if (meg.isEmpty()) {
                LogUtils2.log("test_time", "开始标记")
            } else {
                LogUtils2.log("test_time", "开始标记", *meg)
            }
        } else {
            if (meg.isEmpty()) {
                LogUtils2.log(
                    "test_time",
                    "上一步耗时 ${(now - lastStepTime).toDuration(DurationUnit.MILLISECONDS)}，总耗时 ${(now - startTime).toDuration(DurationUnit.MILLISECONDS)}"
                )
            } else {
                LogUtils2.log(
                    "test_time",
                    "上一步耗时 ${(now - lastStepTime).toDuration(DurationUnit.MILLISECONDS)}，总耗时 ${(now - startTime).toDuration(DurationUnit.MILLISECONDS)}",
                    *meg
                )
            }
        }

        // Moving the last-step clock after logging makes the next step measure from this one; the
        // start mark sets it equal to startTime.
        lastStepTime = now
        LogUtils2.config().setStackIndex(0)
    }

    fun startTiming(vararg meg: Any?) {
        if (!LogUtils2.config().isEnabled()) return
        startTime = System.currentTimeMillis()
        lastStepTime = startTime
        logTiming(isStart = true, *meg)
    }
}
