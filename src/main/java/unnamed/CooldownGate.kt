/*
 * Lets an action through at most once per window. tryAcquire succeeds only while the gate is
 * inactive, then marks it active and records the time. With autoExpire, isActive clears the flag
 * once more than cooldownMillis has passed; otherwise it stays set until release.
 */
package unnamed

/**
 * 冷却闸门（防抖）。
 *
 * 设计：
 * - 用时间戳做“冷却窗口”。在窗口内返回激活状态。
 * - autoExpire=true 时，每次检查会自动过期；false 时需手动 release。
 */
class CooldownGate(
    private var cooldownMillis: Long = 500L,
    private var autoExpire: Boolean = true
) {
    private var active: Boolean = false
    private var lastTriggerTime: Long = 0L

    /**
     * 是否处于激活状态（是否在冷却窗口内）。
     */
    fun isActive(): Boolean {
        if (active && autoExpire) {
            val now = System.currentTimeMillis()
            // The comparison is strict, so exactly 500 ms after the trigger the gate is still
            // active.
            if (now - lastTriggerTime > cooldownMillis) {
                active = false
            }
        }
        return active
    }

    /**
     * 手动设置激活状态。
     * - true：记录触发时间并进入冷却
     * - false：立即退出冷却
     */
    fun setActive(value: Boolean) {
        active = value
        if (value) lastTriggerTime = System.currentTimeMillis()
    }

    /**
     * 尝试获取通行权：成功则进入冷却并返回 true，否则返回 false。
     */
    fun tryAcquire(): Boolean {
        if (isActive()) return false
        setActive(true)
        return true
    }

    /** 释放冷却。 */
    fun release() {
        setActive(false)
    }
}
