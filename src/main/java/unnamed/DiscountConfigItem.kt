package unnamed

import com.ralbenex.telsatec.configuration.MemberDiscount

/**
 * A handler that takes one memberDiscount key: [keys] is just [key], and the entry found under it
 * goes to [applyDiscount].
 */
interface DiscountConfigItem : ConfigKeyProvider {
    val key: String

    override val keys: Array<String>
        get() = arrayOf(key)

    /** Any other key is false; a null result from [applyDiscount] counts as a failure. */
    override suspend fun applyMemberDiscount(key: String, discount: MemberDiscount): Boolean =
        key == this.key && applyDiscount(discount) == true

    suspend fun applyDiscount(discount: MemberDiscount): Boolean?
}
