/*
 * Keeps a single VIP questionnaire record as JSON under one key in EffectSettings.mmkv and decides
 * when to show it. The companion functions read a new copy from storage on every call, change it
 * and write the whole object back with save(), so a change to a copy is lost unless it is saved.
 * updateUrl and recordDefaultFillTime set up the record. showIfNeeded shows it only after checking
 * VIP status, fill time, url, the skip counter and a two-day wait. fillOut and skip record what
 * the user did.
 */
package com.ralbenex.commont.utils.disposition

import androidx.annotation.Keep
import unnamed.EffectSettings
import unnamed.GsonHolder
import unnamed.VipManager

@Keep
data class VipQuestionnaire(
    /**
     * 问卷的地址
     */
    var url: String = "",

    /**
     * 填写时间
     */
    var fillInTheTime: Long = 0,

    /**
     * 默认的填写时间
     */
    var defaultFillInTheTime: Long = 0,

    /**
     * 是否在跳过中
     */
    var isSkipping: Boolean = false,

    /**
     * 跳过中的保存次数，达到 MAX_SKIP_SAVE_TIMES 时重新显示
     */
    var skipSaveTimes: Int = 0,

    /**
     * 标志之前是否显示过，在 showIfNeeded 中显示时设置
     */
    var isShowed: Boolean = false,
) {
    fun fillOut() {
        fillInTheTime = System.currentTimeMillis()
        save()
    }

    /**
     * Any non-zero fill time counts as filled. From then on, showIfNeeded returns before doing
     * anything else.
     */
    fun isFilledOut(): Boolean {
        return fillInTheTime > 0
    }

    fun isShow(): Boolean {
        return isShowed
    }

    fun save() {
        EffectSettings.mmkv.putString(QUESTIONNAIRE_CONFIG_VIP, GsonHolder.toJson(this))
    }

    /**
     * Restarts the count from 0, so the next eight showIfNeeded calls are needed before it shows
     * again.
     */
    fun skip() {
        isSkipping = true
        skipSaveTimes = 0
        save()
    }

    companion object {
        private const val QUESTIONNAIRE_CONFIG_VIP = "questionnaire_config_vip"

        /**
         * 跳过时的最大缓存间隔
         */
        const val MAX_SKIP_SAVE_TIMES = 8

        /**
         * 需要的时候显示
         */
        fun showIfNeeded(onShow: (config: VipQuestionnaire) -> Unit) {
            if (!VipManager.getInstance().isVip()) return
            val config = loadSaved() ?: return
            // A filled questionnaire never shows again until updateUrl sets a different url, which
            // clears fillInTheTime.
            if (config.fillInTheTime > 0) return
            if (config.url.isBlank()) {
                return
            }
            // While skipping, each call counts one pass. The 8th call clears the skip, saves the
            // cleared counters and shows.
            if (config.isSkipping) {
                config.skipSaveTimes++
                if (config.skipSaveTimes >= MAX_SKIP_SAVE_TIMES) {
                    config.isSkipping = false
                    config.skipSaveTimes = 0
                    config.isShowed = true
                    config.save()
                    onShow(config)
                } else {
                    // Below the limit, the incremented count is still saved so it carries into the
                    // next call. After skip(), calls 1 to 7 save counts 1 to 7 without showing.
                    config.save()
                }
                return
            }

            // The limit is 172,800,000 ms. A default time recorded one day ago gives a difference
            // of 86,400,000, which is within the limit, so nothing shows. A zero default time
            // skips the wait.
            if (config.defaultFillInTheTime != 0L &&
                // 超过两天再判断是否填写
                System.currentTimeMillis() - config.defaultFillInTheTime <= 2 * 24 * 3600 * 1000
            ) {
                return
            }

            // 没有默认的填写时间或已超过两天，此时可以显示了
            config.isShowed = true
            config.save()
            onShow(config)
        }

        fun recordDefaultFillTime() {
            val config = loadOrCreate()
            config.defaultFillInTheTime = System.currentTimeMillis()
            config.save()
        }

        fun getSavedUrl(): String? {
            return loadSaved()?.url
        }

        fun loadSaved(): VipQuestionnaire? {
            val value = EffectSettings.mmkv
                .getString(QUESTIONNAIRE_CONFIG_VIP, null)
                ?: return null
            // Both a missing key and JSON that fails to parse give null, which makes showIfNeeded
            // return without showing.
            return kotlin.runCatching { GsonHolder.gson.fromJson(value, VipQuestionnaire::class.java) }.getOrNull()
        }

        fun loadOrCreate(): VipQuestionnaire {
            return loadSaved() ?: VipQuestionnaire()
        }

        fun updateUrl(url: String?) {
            val config = loadOrCreate()
            val oldUrl = config.url
            config.url = url ?: ""
            // 如果和之前不一样，强制需要将信息清除掉
            if (oldUrl != url) {
                config.fillInTheTime = 0
                config.isSkipping = false
                config.skipSaveTimes = 0
            }
            config.save()
        }
    }
}
