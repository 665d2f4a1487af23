package unnamed

import com.ralbenex.commont.unlockVip.CommodityDescribe

object CommodityFactory {
    /** A description with no title, price text or body, for a commodity that has none. */
    fun createEmptyDescribe(): CommodityDescribe = CommodityDescribe("", "", "")
}
