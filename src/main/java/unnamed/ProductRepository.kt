/*
 * Serves a fixed list of three AiDeletePrice entries, built lazily on first access, and every
 * getter, including the suspending loadProducts, returns that same list instance.
 */
package unnamed

import kotlinx.coroutines.delay

/**
 * 商品仓库实现
 */
class ProductRepository : CommodityRepository {

    // 默认商品列表
    private val products by lazy {
        val chips = listOf(10, 50, 100)
        listOf(
            AiDeletePrice("1", chips[0], "￥1.99", false),
            AiDeletePrice("2", chips[1], "￥4.99", true),
            AiDeletePrice("3", chips[2], "￥9.99", false)
        )
    }

    override fun getAllProducts(): List<AiDeletePrice> {
        return products
    }

    override suspend fun loadProducts(): List<AiDeletePrice> {
        delay(5_000)
        return products
    }

    /**
     * An index that is negative or past the end gives null instead of throwing.
     */
    override fun getCommodity(index: Int): AiDeletePrice? {
        return products.getOrNull(index)
    }

    override suspend fun purchase(product: AiDeletePrice): Boolean {
        return true
    }
}
