/*
 * Wraps an install action that returns either an undo closure or null, and exposes it through the
 * ToggleState methods. isDismissible performs the install, isExpanded runs the stored undo, and
 * isCancelable reports whether an undo is held. The only state is uninstallAction, which a
 * successful install sets and which is cleared before uninstalling. Calls must therefore alternate
 * install then uninstall, and a second install while one is held is refused. Exceptions thrown by
 * either closure are caught and logged instead of propagating.
 */
package unnamed

import android.util.Log

open class SafeInstaller(

    private val installAction: () -> (()->Unit)?

) : ToggleState {
    companion object {
        const val TAG = "SafeInstaller"
    }

    /**
     * Non-null exactly while installed; an install that throws or returns null leaves it null.
     */
    private var uninstallAction = null as (()->Unit)?

    override fun isCancelable(): Boolean = uninstallAction != null

    override fun isDismissible(): Boolean {
        if (isCancelable()) return false

        // log with the config values read before the call, then restore the previous ones
        val offset = LogUtils2.config.offset
        val count = LogUtils2.config.count
        // Logging is skipped when disabled. Otherwise offset and count are saved under the config
        // lock, and the values read before the block are written back. After logging, the saved
        // values are restored only if no other writer changed the config in the meantime.
        if (LogUtils2.config.isEnabled) {
            val savedOffset: Int
            val savedCount: Int
            synchronized(LogUtils2.config) {
                savedOffset = LogUtils2.config.offset
                savedCount = LogUtils2.config.count
            }
            LogUtils2.config.offset = offset
            LogUtils2.config.count = count
            try {
                LogUtils2.log(TAG, "installing($installAction)...")
            } finally {
                synchronized(LogUtils2.config) {
                    if (LogUtils2.config.offset == offset && LogUtils2.config.count == count) {
                        LogUtils2.config.offset = savedOffset
                        LogUtils2.config.count = savedCount
                    }
                }
            }
        }

        val result = runCatching { installAction() }
            .onFailure { Log.e(TAG, "install failed", it) }
        // A thrown exception becomes null here, so the instance stays uninstalled and a later call
        // may try again.
        uninstallAction = result.getOrNull()
        return uninstallAction != null
    }

    override fun isExpanded(): Boolean {
        val uninstall = uninstallAction ?: return false

        // Cleared before the undo runs, so an undo that throws will not be run a second time.
        uninstallAction = null

        // log with the config values read before the call, then restore the previous ones
        val offset = LogUtils2.config.offset
        val count = LogUtils2.config.count
        if (LogUtils2.config.isEnabled) {
            val savedOffset: Int
            val savedCount: Int
            synchronized(LogUtils2.config) {
                savedOffset = LogUtils2.config.offset
                savedCount = LogUtils2.config.count
            }
            LogUtils2.config.offset = offset
            LogUtils2.config.count = count
            try {
                LogUtils2.log(TAG, "uninstalling($uninstall)...")
            } finally {
                synchronized(LogUtils2.config) {
                    if (LogUtils2.config.offset == offset && LogUtils2.config.count == count) {
                        LogUtils2.config.offset = savedOffset
                        LogUtils2.config.count = savedCount
                    }
                }
            }
        }

        // Returns false when the undo throws, with the state already cleared.
        return runCatching { uninstall() }
            .onFailure { Log.e(TAG, "uninstall failed", it) }
            .isSuccess
    }

    override fun toString(): String {
        return "SafeInstaller(isInstalled=${isCancelable()},delegate=$installAction)"
    }

}
