/*
 * Defines a search-unlock strategy whose defaults need no unlock and report every unlock as
 * succeeded. A companion picks a subclass from an integer index and lazily caches two instances,
 * one built from backgroundSearchUnlockStrategy and one from bingSearchUnlockStrategy. All of the
 * companion's query and unlock methods go through resolveBingStrategy. The field and result checks
 * first require the bean type to equal "__bing_search_field__". Each cached instance is created on
 * its first resolve, and the shown code never clears it.
 */
package unnamed

import androidx.activity.ComponentActivity
import com.ralbenex.database.bean.StickersBean

/** 缓存搜索解锁策略对象 */
abstract class CachedStrategyRegistry {
    open fun isUnlockRequired(): Boolean = false

    /**
     * 默认关闭搜索前端解锁。
     */
    open fun isSearchUnlockEnabled(): Boolean = false

    open fun isSearchFieldUnlockable(): Boolean = false

    open fun isSearchResultUnlockable(): Boolean = false

    /**
     * By default this succeeds without prompting; the activity is unused here and may be null.
     */
    open suspend fun unlockSearch(activity: ComponentActivity? = null): Boolean {
        return true
    }

    open suspend fun unlockSearchResultClick(activity: ComponentActivity? = null): Boolean {
        return true
    }

    open suspend fun unlockSearchResultConfirm(activity: ComponentActivity? = null): Boolean {
        return true
    }


    /**
     * 伴生对象用于管理策略的创建和作为默认门面。
     */
    companion object {
        /**
         * Set lazily by resolveDefaultStrategy: it is read outside the lock first, then checked
         * again inside synchronized(this).
         */
        private var defaultStrategy: CachedStrategyRegistry? = null
        private var bingStrategy: CachedStrategyRegistry? = null

        /**
         * 根据索引创建见策略实例。
         */
        fun createStrategy(strategyIndex: Int): CachedStrategyRegistry {
            // 以当前的日志栈参数输出日志，输出后恢复原先的参数
            val logger = Logger3
            // The current stack settings are captured before logging so they can be compared in
            // the finally block.
            val depth = logger.config.stackDepth
            val offset = logger.config.stackOffset
            if (logger.config.isEnabled) {
                val (savedDepth, savedOffset) = synchronized(logger.config) {
                    logger.config.stackDepth to logger.config.stackOffset
                }
                logger.config.stackDepth = depth
                logger.config.stackOffset = offset
                try {
                    Logger3.log("SearchUnlockStrategy: strategy=$strategyIndex")
                } finally {
                    synchronized(logger.config) {
                        // The saved values are restored only if nothing changed the settings while
                        // the log call ran.
                        if (logger.config.stackDepth == depth && logger.config.stackOffset == offset) {
                            logger.config.stackDepth = savedDepth
                            logger.config.stackOffset = savedOffset
                        }
                    }
                }
            }
            // Index 1 and index 2 map to the two VIP classes. Any other value, including 0 or a
            // negative number, falls back to DefaultUnlockStrategy.
            return when (strategyIndex) {
                1 -> VipUnlockAction()
                2 -> VipUnlockPolicy()
                else -> DefaultUnlockStrategy()
            }
        }

        /** 获取默认 cached 的搜索解锁策略实例。 */
        @JvmStatic
        fun resolveDefaultStrategy(): CachedStrategyRegistry = defaultStrategy ?: synchronized(this) {
            // A caller that waited on the lock finds the field already set and reuses it, so
            // createStrategy runs once for this field.
            defaultStrategy ?: createStrategy(EffectSettings.backgroundSearchUnlockStrategy).also {
                defaultStrategy = it
            }
        }

        /**
         * Unlike resolveDefaultStrategy, this returns a new, uncached instance on each call and
         * ignores the settings.
         */
        fun newDefaultStrategy(): CachedStrategyRegistry = DefaultUnlockStrategy()

        /** 解析当前生效的 Bing 搜索解锁策略。 */
        @JvmStatic
        fun resolveBingStrategy(): CachedStrategyRegistry = bingStrategy ?: synchronized(this) {
            bingStrategy ?: createStrategy(EffectSettings.bingSearchUnlockStrategy).also {
                bingStrategy = it
            }
        }

        /**
         * This uses the Bing strategy, not the default one.
         */
        fun isSearchUnlockEnabled(): Boolean {
            return resolveBingStrategy().isSearchUnlockEnabled()
        }

        fun isSearchFieldUnlockable(bean: StickersBean): Boolean {
            // Beans of any other type are never unlockable, and no strategy is resolved for them.
            if (bean.type != "__bing_search_field__") return false
            return resolveBingStrategy().isSearchFieldUnlockable()
        }

        fun isSearchResultUnlockable(bean: StickersBean): Boolean {
            if (bean.type != "__bing_search_field__") return false
            return resolveBingStrategy().isSearchResultUnlockable()
        }

        suspend fun unlockSearch(activity: ComponentActivity?): Boolean {
            return resolveBingStrategy().unlockSearch(activity)
        }

        suspend fun unlockSearchResultClick(activity: ComponentActivity?): Boolean {
            return resolveBingStrategy().unlockSearchResultClick(activity)
        }

        suspend fun unlockSearchResultConfirm(activity: ComponentActivity?): Boolean {
            return resolveBingStrategy().unlockSearchResultConfirm(activity)
        }
    }

}
