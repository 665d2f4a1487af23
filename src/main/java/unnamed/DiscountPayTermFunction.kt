/*
 * Adapts the flow's restoreState into a callback that receives an Int label value.
 */
package unnamed

internal class DiscountPayTermFunction(private val flow: BasePurchaseFlow) : (Int) -> Unit {

    override fun invoke(p1: Int) {
        flow.restoreState(p1)
    }
}
