/*
 * Routes cloud configuration entries to handler objects by key and logs how each one went. Each
 * dispatcher registers a fixed list of handlers once and files them into three maps. Handlers that
 * are DiscountConfigProvider go under their keys into the "other" map, and the rest go into the
 * member-discount map. Handlers that are also ConfigValueApplier are filed a second time, under
 * their switch keys, in a third map. The companion entry point builds a new dispatcher per call,
 * then runs every registered handler against the matching incoming entry and catches failures one
 * key at a time.
 */
package com.ralbenex.telsatec.configuration

import unnamed.AiRemoteConfigHandler
import unnamed.AlbumSkipSubPageSetting
import unnamed.AppConfig
import unnamed.ComposeUrlConfig
import unnamed.ConfigAnalysisHandler
import unnamed.ConfigKeyProvider
import unnamed.ConfigValueApplier
import unnamed.DiscountBlacklistConfigHandler
import unnamed.DiscountConfigProvider
import unnamed.DiscountConfigSync
import unnamed.LamaConfigHandler
import unnamed.Logger
import unnamed.LosslessMagnificationFlag
import unnamed.QuestionnaireConfigHandler
import unnamed.RecommendationLinkParser
import unnamed.RemoteSwitchHandler
import unnamed.SearchUnlockStrategy
import unnamed.ShareUnlockDiscountHandler

class RemoteConfigDispatcher {
    /**
     * Holds handlers that are not DiscountConfigProvider, keyed by their keys, and is matched
     * against data.memberDiscount.
     */
    private val memberDiscountAnalysisMap: MutableMap<String, ConfigKeyProvider> = mutableMapOf()
    /**
     * Holds only DiscountConfigProvider handlers and is matched against data.other.
     */
    private val otherMemberDiscountAnalysisMap: MutableMap<String, DiscountConfigProvider> =
        mutableMapOf()
    /**
     * Keyed by the switchKeys of ConfigValueApplier handlers and matched against
     * remoteConfigurationMap, so one handler can also appear in one of the two maps above.
     */
    private val remoteConfigurationAnalysis2Map: MutableMap<String, ConfigValueApplier> =
        mutableMapOf()
    /**
     * Guards against registering twice on the same instance; filling the maps again would
     * overwrite every key and log a duplicate warning for each one.
     */
    private var registered = false
    /**
     * The registration order matters when two handlers claim the same key in the same map, because
     * putAnalysis lets the later one replace the earlier one.
     */
    private fun registerAnalyses() {
        if (registered) {
            return
        }
        registerAnalysis(DiscountConfigSync())
        registerAnalysis(AiRemoteConfigHandler())
        registerAnalysis(RemoteSwitchHandler())
        registerAnalysis(QuestionnaireConfigHandler())
        registerAnalysis(LamaConfigHandler())
        registerAnalysis(ShareUnlockDiscountHandler())
        registerAnalysis(AlbumSkipSubPageSetting())
        registerAnalysis(RecommendationLinkParser())
        registerAnalysis(ComposeUrlConfig())
        registerAnalysis(DiscountBlacklistConfigHandler())
        registerAnalysis(LosslessMagnificationFlag())
        registerAnalysis(ConfigAnalysisHandler())
        registerAnalysis(SearchUnlockStrategy())
        registered = true
    }

    /**
     * Runs [log] only while the logger state is enabled, with its marks pinned to the values read
     * on entry; afterwards the earlier marks are put back if nothing else changed them meanwhile.
     */
    private inline fun logPinned(log: () -> Unit) {
        // Both marks are read before the enabled check, so they are the values seen on entry even
        // when nothing gets logged.
        val state = Logger.logState()
        val primaryMark = state.getPrimaryLevel()
        val secondaryMark = state.getSecondaryLevel()
        if (!state.isEnabled()) {
            return
        }
        // The values to restore afterwards are read under the state's lock, separately from the
        // marks read above.
        val (previousPrimaryMark, previousSecondaryMark) = synchronized(state) {
            state.getPrimaryLevel() to state.getSecondaryLevel()
        }
        state.setPrimaryLevel(primaryMark)
        state.setSecondaryLevel(secondaryMark)
        try {
            log()
        } finally {
            synchronized(state) {
                // The earlier marks are restored only when both current marks still equal the
                // pinned ones; if anything changed either mark during log(), that change is kept.
                if (state.getPrimaryLevel() == primaryMark && state.getSecondaryLevel() == secondaryMark) {
                    state.setPrimaryLevel(previousPrimaryMark)
                    state.setSecondaryLevel(previousSecondaryMark)
                }
            }
        }
    }


    /**
     * Null maps in data are treated as empty, so the handlers never receive a null collection.
     */
    private suspend fun analyze(
        data: CloudConfigurationData,
        remoteConfigurationMap: Map<String, RemoteConfigItem>,
    ) {
        val others: Map<String, MemberDiscount> =
            data.other ?: emptyMap()
        val memberDiscounts: Map<String, MemberDiscount> =
            data.memberDiscount ?: emptyMap()
        // Returns only when both maps and remoteConfigurationMap are all null or empty.
        if (memberDiscounts.isEmpty() && others.isEmpty() && remoteConfigurationMap.isEmpty()) {
            Logger.e2(TAG, "remoteConfigurationMap and otherRemoteConfigurationMap is empty")
            return
        }
        // This point is reached when at least one of the three maps has an entry, even if the
        // other two are empty.
        analyzeAll(memberDiscounts, others, remoteConfigurationMap)
    }

    private suspend fun analyzeAll(
        memberDiscounts: Map<String, MemberDiscount>,
        others: Map<String, MemberDiscount>,
        remoteConfigurationMap: Map<String, RemoteConfigItem>,
    ) {
        // Registration happens here, before the map sizes are logged, so the sizes reflect the
        // registered handlers.
        registerAnalyses()
        logPinned {
            Logger.d2(
                TAG,
                "remoteConfigurationAnalysisSize:${memberDiscountAnalysisMap.size}",
                "otherMemberDiscountAnalysisMapSize:${otherMemberDiscountAnalysisMap.size}",
                "remoteConfigurationAnalysis2MapSize:${remoteConfigurationAnalysis2Map.size}"
            )
        }

        // Handlers run in this order: member discounts, then others, then remote configs. A
        // handler filed in two maps is called once for each.
        analyzeMemberDiscounts(memberDiscountAnalysisMap, memberDiscounts)
        analyzeMemberDiscounts(otherMemberDiscountAnalysisMap, others)
        analyzeRemoteConfigs(remoteConfigurationAnalysis2Map, remoteConfigurationMap)
        // This reporting only runs in debug builds and covers incoming keys that have no handler;
        // the apply loops above skip such keys silently.
        if (AppConfig.isDebugApk()) {
            //check if the map contains all the keys
            for (key in memberDiscounts.keys) {
                if (key !in memberDiscountAnalysisMap.keys) {
                    Logger.e2(
                        TAG,
                        "remoteConfigurationAnalysisMap not contains key:$key"
                    )
                    // A key found only in the other map suggests that the sender put it in the
                    // wrong section, or that the handler was filed by the wrong type.
                    if (key in otherMemberDiscountAnalysisMap.keys) {
                        Logger.e2(
                            TAG,
                            "otherMemberDiscountAnalysisMap contains key:$key,but not in remoteConfigurationAnalysisMap,check it"
                        )
                    }
                }
            }
            for (key in others.keys) {
                if (key !in otherMemberDiscountAnalysisMap.keys) {
                    // This mirrors the loop above: a key missing from the other map but present in
                    // the member-discount map is flagged for checking.
                    val isExistInRemoteConfigurationAnalysis =
                        key in memberDiscountAnalysisMap.keys
                    logPinned {
                        Logger.e2(
                            TAG,
                            "otherMemberDiscountAnalysisMap not contains key:$key"
                        )
                    }
                    if (isExistInRemoteConfigurationAnalysis) {
                        logPinned {
                            Logger.e2(
                                TAG,
                                "remoteConfigurationAnalysisMap contains key:$key,but not in otherMemberDiscountAnalysisMap,check it"
                            )
                        }
                    }
                }
            }
            // Only the switch-key map is checked here. A key handled in either discount map is
            // still reported if it has no ConfigValueApplier registered under it.
            for (key in remoteConfigurationMap.keys) {
                if (key !in remoteConfigurationAnalysis2Map.keys) {
                    logPinned {
                        Logger.e2(
                            TAG,
                            "remoteConfigurationAnalysisMap not contains key:$key"
                        )
                    }
                }
            }
        }
    }

    /**
     * Iterates the registered handlers, not the incoming entries. For example, with handler keys
     * {a, b} and input {b, c}, a is logged as missing, b is applied and c is ignored here.
     */
    private suspend fun analyzeMemberDiscounts(
        memberDiscountAnalysisMap: Map<String, ConfigKeyProvider>,
        memberDiscounts: Map<String, MemberDiscount>,
    ) {
        // The outer catch reports anything thrown by the iteration itself. The inner catch keeps
        // one handler's exception from stopping the remaining keys.
        try {
            for ((key, analysis) in memberDiscountAnalysisMap) {
                val memberDiscount = memberDiscounts[key]
                if (memberDiscount == null) {
                    logPinned { Logger.e2(TAG, "remoteConfigurationMap not contains key:$key") }
                    continue
                }
                try {
                    // The boolean result only chooses between a debug line and a warning; nothing
                    // else depends on it.
                    val analysisSuccess = analysis.applyMemberDiscount(key, memberDiscount)
                    if (analysisSuccess) {
                        logPinned {
                            Logger.d2(
                                TAG,
                                "Configuration($key) analysis success"
                            )
                        }
                    } else {
                        logPinned { Logger.w(TAG, "Configuration($key) analysis fail") }
                    }
                } catch (e: Exception) {
                    logPinned {
                        Logger.e2(
                            TAG,
                            "Configuration($key) analysis error",
                            e
                        )
                    }
                }
            }
        } catch (e: Exception) {
            logPinned { Logger.e2(TAG, "dispatch fail", e) }
        }
    }


    /**
     * This works the same way as analyzeMemberDiscounts, but calls applyRemoteConfig on each
     * handler with the matching RemoteConfigItem, despite the reused parameter names.
     */
    private suspend fun analyzeRemoteConfigs(
        memberDiscountAnalysisMap: Map<String, ConfigValueApplier>,
        memberDiscounts: Map<String, RemoteConfigItem>,
    ) {
        try {
            for ((key, analysis) in memberDiscountAnalysisMap) {
                val remoteConfigItem = memberDiscounts[key]
                if (remoteConfigItem == null) {
                    logPinned { Logger.e2(TAG, "remoteConfigurationMap not contains key:$key") }
                    continue
                }
                try {
                    val analysisSuccess = analysis.applyRemoteConfig(key, remoteConfigItem)
                    if (analysisSuccess) {
                        logPinned { Logger.d2(TAG, "Configuration($key) analysis success") }
                    } else {
                        logPinned { Logger.w(TAG, "Configuration($key) analysis fail") }
                    }
                } catch (e: Exception) {
                    logPinned { Logger.e2(TAG, "Configuration($key) analysis error", e) }
                }
            }
        } catch (e: Exception) {
            logPinned { Logger.e2(TAG, "dispatch fail", e) }
        }
    }

    /**
     * Every key of a handler lands in the same map, because isOtherDiscount is computed once per
     * handler.
     */
    private fun registerAnalysis(
        analysis: ConfigKeyProvider,
    ) {
        val keyList = analysis.keys
        val isOtherDiscount = analysis is DiscountConfigProvider
        for (key in keyList) {
            putAnalysis(
                key, analysis,
                isOtherDiscount
            )
        }

        // Switch keys are filed in addition to the keys above, so a ConfigValueApplier takes part
        // in two passes of analyzeAll.
        if (analysis is ConfigValueApplier) {
            for (key in analysis.switchKeys) {
                putAnalysis2(key, analysis)
            }
        }
    }

    private fun putAnalysis(
        key: String,
        analysis: ConfigKeyProvider,
        isOtherDiscount: Boolean,
    ) {
        // A blank key is dropped with a warning, so a handler whose keys are all blank never runs.
        if (key.isBlank()) {
            Logger.w(TAG, "key is blank,analysis = $analysis")
            return
        }
        // A duplicate key overwrites the earlier handler; the warning is the only signal. The cast
        // below matches because isOtherDiscount comes from the same type check.
        if (isOtherDiscount) {
            if (otherMemberDiscountAnalysisMap.containsKey(key)) {
                Logger.w(
                    TAG,
                    "otherMemberDiscountAnalysisMap already contains key:$key"
                )
            }
            otherMemberDiscountAnalysisMap[key] = analysis as DiscountConfigProvider
        } else {
            if (memberDiscountAnalysisMap.containsKey(key)) {
                Logger.w(TAG, "memberDiscountAnalysisMap already contains key:$key")
            }
            memberDiscountAnalysisMap[key] = analysis
        }
    }

    private fun putAnalysis2(
        key: String,
        analysis: ConfigValueApplier,
    ) {
        // Same blank-key and overwrite rules as putAnalysis, applied to the switch-key map.
        if (key.isBlank()) {
            Logger.w(TAG, "key is blank,analysis = $analysis")
            return
        }
        if (remoteConfigurationAnalysis2Map.containsKey(key)) {
            Logger.w(TAG, "remoteConfigurationAnalysis2Map already contains key:$key")
        }
        remoteConfigurationAnalysis2Map[key] = analysis

    }

    companion object {
        private const val TAG = "RCADispatchers"
        /**
         * Each call creates a fresh dispatcher, so registration and all three maps are rebuilt
         * every time and no state carries over between calls.
         */
        suspend fun analyze(
            data: CloudConfigurationData,
            remoteConfigurationMap: Map<String, RemoteConfigItem>,
        ) {
            RemoteConfigDispatcher().analyze(data, remoteConfigurationMap)
        }

    }
}
