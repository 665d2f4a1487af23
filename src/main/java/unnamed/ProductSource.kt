package unnamed

import androidx.appcompat.app.AppCompatActivity

/**
 * The paid offers that the unlock and sign-in flows show, handed in by the app through
 * [AdShareFlow.getProductSource]; null there when the app has none.
 */
interface ProductSource {
    fun show(activity: AppCompatActivity)

    fun showAd(activity: AppCompatActivity, count: Int)

    suspend fun loadProducts(activity: AppCompatActivity)

    suspend fun checkInWithAd(activity: AppCompatActivity, isNoAd: Boolean): Result<Boolean>

    suspend fun initBillingProduct(): Boolean

    suspend fun purchase(activity: AppCompatActivity)
}
