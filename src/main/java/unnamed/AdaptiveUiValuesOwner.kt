/*
 * Keeps two integers, a current value and a post-layout value, each with its own set of listeners,
 * and passes every accepted change to that set. Each dispatch method refuses UNDEFINED, skips a
 * value equal to the stored one, logs the transition through AppLogger, and then, while
 * synchronized on the instance, stores the value and calls the listeners. Adding a listener sends
 * it the stored value at once if one has been set, so a late subscriber still sees the latest
 * state. All writes to the values and the listener sets happen while holding the instance monitor.
 */
package unnamed

import android.util.Log
import androidx.collection.MutableScatterSet
import androidx.collection.mutableScatterSetOf

// Holds the adaptive UI value and its post-layout counterpart and notifies the
// registered listeners whenever one of them changes.
class AdaptiveUiValuesOwner(initialValue: Int = UNDEFINED) {

    /**
     * Starts at the constructor argument, which defaults to UNDEFINED, and after construction only
     * dispatchValuesChanged writes it.
     */
    var currentValue: Int = initialValue
        private set


    /**
     * Unlike currentValue it always starts as UNDEFINED, so post-layout listeners are sent nothing
     * on registration until the first dispatchPostLayoutValuesChanged.
     */
    private var postLayoutValue: Int = UNDEFINED

    /**
     * Scatter sets keep no duplicates, so registering the same listener twice leaves one entry and
     * the second add reports false.
     */
    private val valueListeners: MutableScatterSet<AdaptiveUiListener> = mutableScatterSetOf()
    private val postLayoutListeners: MutableScatterSet<IndexListener> = mutableScatterSetOf()


    fun dispatchValuesChanged(newValue: Int) {
        if (newValue == UNDEFINED) {
            Log.w(TAG, "Attempted to dispatch UNDEFINED adaptive UI values. Ignoring.")
            return
        }

        // This first check runs without the lock and returns before any logging when nothing
        // changed; it is repeated under the lock below.
        if (currentValue == newValue) return

        // Logs with the current logger stack state, then restores the previous state
        // unless it was changed in the meantime.
        val stackDepth = AppLogger.logState().stackDepth()
        val stackOffset = AppLogger.logState().stackOffset()
        if (AppLogger.logState().isEnabled()) {
            val savedDepth: Int
            val savedOffset: Int
            synchronized(AppLogger.logState()) {
                savedDepth = AppLogger.logState().stackDepth()
                savedOffset = AppLogger.logState().stackOffset()
            }
            AppLogger.logState().setStackDepth(stackDepth)
            AppLogger.logState().setStackOffset(stackOffset)
            try {
                AppLogger.debug(TAG, "dispatchAdaptiveUiValuesChanged: $currentValue ---> $newValue")
            } finally {
                synchronized(AppLogger.logState()) {
                    if (AppLogger.logState().stackDepth() == stackDepth &&
                        AppLogger.logState().stackOffset() == stackOffset
                    ) {
                        AppLogger.logState().setStackDepth(savedDepth)
                        AppLogger.logState().setStackOffset(savedOffset)
                    }
                }
            }
        }

        synchronized(this) {
            // The check is repeated under the lock because another thread may have stored the same
            // value since the first check; if two threads both dispatch 5, listeners hear 5 only
            // once.
            if (currentValue == newValue) return
            currentValue = newValue
            // Listeners run while the monitor is held, so each one sees the changes in the order
            // they were stored.
            valueListeners.forEach { it.onAdaptiveUiValuesChanged(newValue)}
        }
    }


    fun dispatchPostLayoutValuesChanged(newValue: Int) {
        if (newValue == UNDEFINED) {
            Log.w(TAG, "Attempted to dispatch UNDEFINED adaptive UI values post layout. Ignoring.")
            return
        }
        // This is the same two-step check as in dispatchValuesChanged, applied here to the
        // post-layout value.
        if (postLayoutValue == newValue) return

        // Logs with the current logger stack state, then restores the previous state
        // unless it was changed in the meantime.
        val stackDepth = AppLogger.logState().stackDepth()
        val stackOffset = AppLogger.logState().stackOffset()
        if (AppLogger.logState().isEnabled()) {
            val savedDepth: Int
            val savedOffset: Int
            synchronized(AppLogger.logState()) {
                savedDepth = AppLogger.logState().stackDepth()
                savedOffset = AppLogger.logState().stackOffset()
            }
            AppLogger.logState().setStackDepth(stackDepth)
            AppLogger.logState().setStackOffset(stackOffset)
            try {
                AppLogger.debug(TAG, "dispatchAdaptiveUiValuesPostLayoutChanged: $postLayoutValue ---> $newValue")
            } finally {
                synchronized(AppLogger.logState()) {
                    if (AppLogger.logState().stackDepth() == stackDepth &&
                        AppLogger.logState().stackOffset() == stackOffset
                    ) {
                        AppLogger.logState().setStackDepth(savedDepth)
                        AppLogger.logState().setStackOffset(savedOffset)
                    }
                }
            }
        }

        synchronized(this) {
            if (postLayoutValue == newValue) return
            postLayoutValue = newValue
            // Post-layout listeners receive the new value through onIndexSelected, not through
            // onAdaptiveUiValuesChanged.
            postLayoutListeners.forEach { it.onIndexSelected(newValue)}
        }
    }


    fun addValueListener(listener: AdaptiveUiListener): Boolean {
        synchronized(this) {
            // The method returns false without sending anything when the listener was already
            // registered.
            if (!valueListeners.add(listener)) {
                return false
            }

            val currentV = currentValue
            // The stored value is sent only once one has been set; with the default constructor, a
            // new listener hears nothing until the first dispatch.
            if (currentV != UNDEFINED) {
                listener.onAdaptiveUiValuesChanged(currentV)
            }
            return true
        }
    }


    fun addPostLayoutListener(listener: IndexListener): Boolean {
        synchronized(this) {
            if (!postLayoutListeners.add(listener)) {
                return false
            }

            val currentV = postLayoutValue
            if (currentV != UNDEFINED) {
                listener.onIndexSelected(currentV)
            }
            return true
        }
    }


    fun removeValueListener(listener: AdaptiveUiListener): Boolean {
        synchronized(this) {
            // This reports whether the listener was present; because it runs under the same lock,
            // a removal cannot interleave with a dispatch loop.
            return valueListeners.remove(listener)
        }
    }


    fun removePostLayoutListener(listener: IndexListener): Boolean {
        synchronized(this) {
            return postLayoutListeners.remove(listener)
        }
    }


    private companion object {
        const val TAG = "AdaptiveUiValuesOwer"
        /**
         * UNDEFINED is the marker for "no value yet"; both dispatch methods log a warning and
         * refuse it.
         */
        const val UNDEFINED = -1
    }
}
