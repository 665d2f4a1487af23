package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DrawProxyHolder(
    private var proxy: CurveParams?
) : KeyedStore<CurveTarget> {
    private var key: String? = null
    override fun remove(key: String?) {
        this.key = key
    }

    override suspend fun put(item: CurveTarget) {
        withContext(Dispatchers.Main){
            // Swap: the item's current params are kept, and the previously held ones go to the
            // item.
            proxy = item.getCurveParams().also {
                item.updateParameters(proxy)
            }
        }
    }

    override suspend fun refresh(item: CurveTarget) {
        put(item)
    }

    override fun getKey() = key
}
