package unnamed

import android.app.Activity
import android.content.Intent
import com.ralbenex.commont.unlockVip.Commodity

/**
 * The catalogue of effects the app offers. [sceneIds] lists the art-effect scene ids in the order
 * the scene groups take them: 85 ids, 0 (the original) to 84, the ids ArtEffectCategory builds.
 *
 * It also sells single uses of the AI effects: the offer at index i of [ProductIdStore.ids] is the
 * product the single-purchase page buys for the offer step i.
 */
interface EffectCatalog {

    class SceneIds(private val count: Int) {
        fun all(): List<Int> = List(count) { it }
    }

    fun isRewardEnabled(): Boolean

    /** The product id of offer [index], or "" when there is no such offer (e.g. -1). */
    fun getProductId(index: Int): String = ProductIdStore.ids().getOrElse(index) { "" }

    /** The offer index of [productId], or -1 when the catalogue doesn't sell it. */
    fun indexOfProduct(productId: String): Int = ProductIdStore.ids().indexOf(productId)

    suspend fun purchaseCommodityAsync(activity: Activity, commodity: Commodity): Boolean

    fun isBillingReady(): Boolean

    fun handleUnlock(activity: Activity, productId: String, onSuccess: () -> Unit, onFailure: () -> Unit)

    fun prepareSubscription(activity: Activity, onSuccess: () -> Unit, onFailure: () -> Unit)

    /** Reports that offer [index] was bought and its uses were granted. */
    fun notifyProgress(index: Int) {
        Logger3.log("EffectCatalog", "purchased offer $index: ${getProductId(index)}")
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    companion object {
        val sceneIds = SceneIds(85)
    }
}
