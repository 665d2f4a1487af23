/*
 * Keeps one ToneCurveParameter and exchanges it with a controller's curveParams on the main
 * thread; load does the same swap as put, and remove only stores the key.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DrawProxyHolder(
    private var proxy: ToneCurveParameter?
) : KeyedStore<ToneCurveController2> {
    private var key: String? = null
    override fun remove(key: String?) {
        this.key = key
    }

    override suspend fun put(item: ToneCurveController2) {
        withContext(Dispatchers.Main){
            proxy = item.curveParams.also {
                item.restore(proxy)
            }
        }
    }

    override suspend fun load(item: ToneCurveController2) {
        put(item)
    }

    override fun getKey() = key
}
