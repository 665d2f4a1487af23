package unnamed

import androidx.appcompat.app.AppCompatActivity

/**
 * One way of unlocking a feature from an activity (the watermark removal's modes: 1 discount
 * dialog, 2 free uses, see TypeConfig): whether it applies now, what it shows, and the free uses it
 * counts. The defaults count no free uses.
 */
abstract class ActivityFeatureStrategy {
    /** The unlock mode the strategy serves. */
    abstract val type: Int

    /** Whether the strategy applies now. */
    abstract fun isEnabled(): Boolean

    /** Whether it shows anything to the user. */
    open fun isVisible(): Boolean = false

    /** Records that the strategy was shown. */
    open fun markShown() {}

    /**
     * Runs the strategy's unlock step in [activity] for the feature [id] (with [policy] choosing
     * the offers); true when the feature may be used.
     */
    abstract suspend fun show(activity: AppCompatActivity, id: Int, policy: UnlockPolicy?): Boolean

    /** The free uses a day allows. */
    open val freeCount: Int
        get() = 0

    /** The free uses counted so far. */
    open val usedTimes: Int
        get() = 0

    /** The free uses still open. */
    open val freeTimes: Int
        get() = 0

    /** Spends one use. */
    open fun consume() {}
}
