/*
 * Acts as a history entry for hairstyle colour state: put and load both swap the stored
 * HairStateInfo with a snapshot of the state's current values, and differ only in the isUndo flag
 * they log. Each swap keeps the outgoing snapshot, so calling them in turn flips the state back
 * and forth.
 */
package unnamed

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HairStyleUpdater(
    var hairStateInfo: HairStateInfo?,
    private var key: String? = null
) : ImageCacheModel.Entry<HairstyleColorState>() {

    override fun getKey(): String? {
        return key
    }

    override fun remove(key: String?) {
        this.key = key
    }

    override suspend fun put(state: HairstyleColorState) {
        transformHairState(false, state)
    }

    override suspend fun load(state: HairstyleColorState) {
        transformHairState(true, state)
    }


    private suspend fun transformHairState(isUndo: Boolean, state: HairstyleColorState) {
        // The snapshot is taken before restoring, so it captures the values this entry is about to
        // overwrite.
        val snapshot = state.buildSnapshot(true)
        val depth = AppLog.config.depth
        val offset = AppLog.config.offset
        if (AppLog.config.isEnabled) {
            // 临时应用日志配置，输出后若期间未被改动则恢复原值
            val savedDepth: Int
            val savedOffset: Int
            synchronized(AppLog.config) {
                savedDepth = AppLog.config.depth
                savedOffset = AppLog.config.offset
            }
            AppLog.config.depth = depth
            AppLog.config.offset = offset
            try {
                AppLog.log(
                    "HairTransition",
                    "transformHairStateInfo: $snapshot",
                    "isUndo: $isUndo",
                    "info: $hairStateInfo"
                )
            } finally {
                synchronized(AppLog.config) {
                    // The saved values are put back only if no other writer changed the config
                    // while logging ran.
                    if (AppLog.config.depth == depth && AppLog.config.offset == offset) {
                        AppLog.config.depth = savedDepth
                        AppLog.config.offset = savedOffset
                    }
                }
            }
        }
        // Restoring runs on the main thread, and the stored info is replaced only after that call
        // has returned.
        withContext(Dispatchers.Main) {
            state.restoreSnapshot(hairStateInfo)
        }
        hairStateInfo = snapshot
    }
}
