package unnamed

/**
 * The AI-erase purchase plans: their list, loading it, and buying one.
 */
interface CommodityRepository {

    /** The plans known now; empty before they are loaded. */
    fun getAllProducts(): List<AiDeletePrice>

    suspend fun loadProducts(): List<AiDeletePrice>

    /** The plan at [tag], a list index; null when there is none. */
    fun getCommodity(tag: Int): AiDeletePrice?

    /** Buys [product]; true only when the purchase went through. */
    suspend fun purchase(product: AiDeletePrice): Boolean
}
