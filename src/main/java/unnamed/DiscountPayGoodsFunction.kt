/*
 * Adapts the flow's discount-goods fetch into a suspend callback that may return null.
 */
package unnamed

internal class DiscountPayGoodsFunction(private val flow: BasePurchaseFlow) : suspend () -> DiscountGoods? {

    override suspend fun invoke(): DiscountGoods? {
        return flow.fetchDiscountGoods()
    }
}
