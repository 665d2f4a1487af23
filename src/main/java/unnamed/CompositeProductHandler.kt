/*
 * Sends payment work to several PayResultHandler delegates and remembers which ones took each
 * product. registerHandler offers a product to every delegate and records, under the product's
 * non-empty key, the indices of the delegates that accepted it. extraParams merges the parameters
 * of those recorded delegates. purchase picks a recorded delegate that accepts the payment code,
 * or else the first delegate that does. Bound results therefore depend on registerHandler having
 * run first.
 */
package unnamed

import androidx.activity.ComponentActivity
import androidx.collection.MutableScatterMap
import androidx.collection.mutableScatterMapOf
import com.ralbenex.account.newSubscribe.ActivityResultCallbackDeferred
import com.ralbenex.account.newSubscribe.commodity.CommodityBean
import com.ralbenex.accountaervice.moudle.ProductDataV2
import java.util.Collections

class CompositeProductHandler(
    private val type: Int?,
    private vararg val handlers: PayResultHandler
) : PayResultHandler {

    override fun getType(): Int? = type
    /**
     * Maps a product key to indices into handlers. Each index set is wrapped with
     * Collections.synchronizedSet, but the map itself is not.
     */
    private val handlersByKey: MutableScatterMap<String, MutableSet<Int>> = mutableScatterMapOf()

    /** 商品键；为空串时返回 null。 */
    fun nonEmptyKey(v: ProductDataV2): String? = productKey(v).takeIf { it.isNotEmpty() }

    override fun registerHandler(v: ProductDataV2, code: Int): Boolean {
        val key = nonEmptyKey(v) ?: return false
        var any = false
        // Every delegate is tried, not only the first. If delegates 0 and 2 return true, the key
        // maps to {0, 2} and the call returns true.
        handlers.forEachIndexed { index, h ->
            if (h.registerHandler(v, code)) {
                handlersByKey.getOrPut(key) { Collections.synchronizedSet(mutableSetOf()) }
                    .add(index)
                any = true
            }
        }
        return any
    }

    override fun extraParams(bean: ProductDataV2): Map<String, String> {
        val key = nonEmptyKey(bean) ?: return emptyMap()
        val idxSet = handlersByKey[key] ?: return emptyMap()
        val merged = mutableMapOf<String, String>()
        for (i in idxSet) {
            // Indices come back in insertion order, so when two delegates supply the same
            // parameter name, the later-registered one wins.
            handlers[i].extraParams(bean).takeIf { it.isNotEmpty() }?.let { merged.putAll(it) }
        }
        return merged
    }

    override fun accepts(code: Int): Boolean = handlers.any { it.accepts(code) }

    override suspend fun purchase(
        activity: ComponentActivity,
        bean: CommodityBean,
        code: Int,
        callback: ActivityResultCallbackDeferred?
    ): ApiResult<Unit> {
        return try {
            // The lookup here uses bean.id, while registration keys come from productKey.
            val idxSet = handlersByKey[bean.id] ?: emptySet()
            val boundCandidates = idxSet.map { handlers[it] }.filter { it.accepts(code) }
            // 未绑定时退回到第一个支持该支付方式的处理器
            val chosen = boundCandidates.firstOrNull() ?: handlers.firstOrNull { it.accepts(code) }
            if (chosen == null) {
                return failure(-900)
            }
            chosen.purchase(activity, bean, code, callback)
        } catch (e: Exception) {
            // Any exception from the chosen delegate becomes failure(-901) and carries that
            // exception.
            failure(-901, t = e)
        }
    }

}
