package unnamed

import com.ralbenex.makeup.sdk.config.MakeupConfig

/**
 * 化妆配置持有器，封装编辑状态 [makeupState] 与美妆配置 [makeup]。
 *
 * @property makeupState 当前的编辑状态数据
 * @property enabled      美妆功能是否启用
 */
class MakeupConfigHolder @JvmOverloads constructor(
    val makeupState: MakeupState,
    initialConfig: MakeupConfig,
    val enabled: Boolean = true
) {
    // 保存传入配置的副本
    val makeup = initialConfig.copy()
    // ===== Convenience Methods =====

    /**
     * 以当前状态、配置和启用标志创建新的持有器。
     */
    fun copy(): MakeupConfigHolder {
        // The constructor copies makeup again, so the new holder gets its own config but shares
        // makeupState.
        return MakeupConfigHolder(makeupState, makeup, enabled)
    }

    /**
     * 判断是否可以应用美妆：已启用、编辑状态有效且有美妆效果处于活跃状态。
     */
    fun canApplyMakeup(): Boolean {
        return enabled && makeupState.isValid && isAnyEffectActive(makeup)
    }

    // ===== Companion Object =====

    companion object MakeupSettings {

        /**
         * 检查任意美妆效果是否处于活跃状态。
         *
         * @param makeup 化妆配置对象，为 null 时返回 false
         * @return 若唇彩、腮红或雀斑中任一效果已启用且强度大于 0 则返回 true
         */
        @JvmStatic
        fun isAnyEffectActive(makeup: MakeupConfig?): Boolean {
            // An effect counts only when it is enabled and its intensity is above zero. For
            // example, lipstick enabled at 0.0 is inactive. A null config gives false.
            return makeup?.let {
                (it.lipstickEnabled && it.lipstickIntensity > 0.0f) ||
                        (it.blushEnabled && it.blushIntensity > 0.0f) ||
                        (it.freckleEnabled && it.freckleIntensity > 0.0f)
            } ?: false
        }
    }
}
