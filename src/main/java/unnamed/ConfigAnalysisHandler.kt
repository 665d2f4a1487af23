package unnamed

import com.ralbenex.telsatec.configuration.MemberDiscount

/**
 * The memberDiscount handler RemoteConfigDispatcher registers after LosslessMagnificationFlag. No file
 * names the keys it takes or what it sets, so it claims none: every key is left to the other handlers,
 * and a key none of them takes shows in the dispatcher's debug report of unhandled keys.
 */
class ConfigAnalysisHandler : ConfigKeyProvider {
    override val keys: Array<String> = emptyArray()

    override suspend fun applyMemberDiscount(key: String, discount: MemberDiscount): Boolean = false
}
