/*
 * Adapts the flow's startPurchase into a callback taking the chosen DiscountGoods.
 */
package unnamed

internal class DiscountPayOnPayFunction(private val flow: BasePurchaseFlow) : (DiscountGoods) -> Unit {

    override fun invoke(p1: DiscountGoods) {
        flow.startPurchase(p1)
    }
}
