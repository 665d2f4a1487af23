/*
 * Handles two member-discount config keys. The plain key parses a QuestionnaireBean and its
 * language entry, then saves the bean. The VIP key forwards its config to EffectSettings.
 */
package unnamed

import com.ralbenex.commont.utils.disposition.QuestionnaireBean
import com.ralbenex.commont.utils.disposition.QuestionnaireLanguageBean
import com.ralbenex.telsatec.configuration.MemberDiscount

class QuestionnaireConfigHandler : DiscountConfigProvider {
    private val configKey = "questionnaire_config"
    /**
     * Must list exactly the keys that applyMemberDiscount matches.
     */
    private val configKeys = arrayOf(configKey, "questionnaire_config_vip")

    override suspend fun applyMemberDiscount(key: String, discount: MemberDiscount): Boolean {
        when (key) {
            configKey -> {
                val config = GsonHolder.gson.fromJson(discount.configUrl, QuestionnaireBean::class.java)
                // The id becomes the string form of the parsed language bean, which is "null" when
                // that entry is missing.
                config?.url =  GsonHolder.gson.fromJson(discount.configUrl?.get("urlTtems"), QuestionnaireLanguageBean::class.java)
                config?.id = config?.url.toString()
                config?.isShow = discount.open
                config?.let { EffectSettings.saveQuestionnaire(it) }
                return true
            }
            "questionnaire_config_vip" -> {
                EffectSettings.submitVipQuestionnaire(discount.getConfigUrl())
                return true
            }
        }
        // Both known keys report true even when parsing gave null; any other key gives false.
        return false
    }

    override val keys: Array<String>
        get() = configKeys
}
