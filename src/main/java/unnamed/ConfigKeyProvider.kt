package unnamed

import com.ralbenex.telsatec.configuration.MemberDiscount

/**
 * A handler for memberDiscount (or, as a DiscountConfigProvider, "other") config entries: it names
 * the keys it takes and applies the entry found under each of them.
 */
interface ConfigKeyProvider {
    val keys: Array<String>

    /** Applies [discount] found under [key]; false when the key is not one this handler takes. */
    suspend fun applyMemberDiscount(key: String, discount: MemberDiscount): Boolean
}
