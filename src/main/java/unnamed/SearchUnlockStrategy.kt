/*
 * Sets EffectSettings' search unlock strategy either from the BACKGROUND_SEARCH_UNLOCK_STRATEGY
 * remote config value or from an open member discount's default scheme.
 */
package unnamed

import com.ralbenex.telsatec.configuration.MemberDiscount
import com.ralbenex.telsatec.configuration.RemoteConfigItem

/**
 * 必应搜索功能来源解锁会员策略
 */
class SearchUnlockStrategy : DiscountConfigItem, ConfigValueApplier {
	override val key: String = "pesquisarParaDesbloquearPagos"

	/**
	 * 直接响应的远程配置键
	 */
	override val switchKeys: Array<String> = arrayOf("BACKGROUND_SEARCH_UNLOCK_STRATEGY")

	override suspend fun applyRemoteConfig(key: String, item: RemoteConfigItem): Boolean =
		when (key) {
			"BACKGROUND_SEARCH_UNLOCK_STRATEGY" -> {
				// A null intValue makes let yield null, so the result is false and the setting
				// stays unchanged.
				item.intValue?.let {
					EffectSettings.bingSearchUnlockStrategy = it
					Logger.log("BingSearch", "analyze2", key, it, item)
					return true
				} == true
			}

			else -> false
		}

	/**
	 * 应用折扣方案
	 */
	override suspend fun applyDiscount(discount: MemberDiscount): Boolean {
		if (discount.open) {
			// An open discount without a switching scheme returns false; a closed discount returns
			// true with no change.
			EffectSettings.bingSearchUnlockStrategy = (discount.switchingScheme ?: return false).defaultScheme
		}
		return true
	}
}
