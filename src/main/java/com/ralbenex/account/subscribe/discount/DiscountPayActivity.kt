/*
 * Shows a Compose discount purchase page full screen: onCreate enables edge-to-edge, hides the
 * navigation bar, creates a ChinaDiscountStrategy attached to this activity and passes it to
 * DiscountPayPage. The page's close goes through the back dispatcher, and onDestroy detaches the
 * same strategy.
 */
package com.ralbenex.account.subscribe.discount

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.ralbenex.account.subscribe.HomeVipProxy
import com.ralbenex.commont.base.windowadapter.applyAutoOrientation
import unnamed.BasePurchaseFlow
import unnamed.DiscountPayPage
import unnamed.ChinaDiscountStrategy
import unnamed.ErrorReporter

class DiscountPayActivity : AppCompatActivity() {
    /**
     * Assigned only in onCreate; onDestroy checks isInitialized before detaching, which avoids an
     * UninitializedPropertyAccessException when creation never reached the assignment.
     */
    private lateinit var discountStrategy: BasePurchaseFlow

    @PublishedApi
    internal var insetsController: WindowInsetsControllerCompat? = null

    /**
     * Exceptions from the lookup or from method are reported under the class name plus a suffix
     * and swallowed, so onCreate continues.
     */
    inline fun withWindowInsetsController(method: (WindowInsetsControllerCompat) -> Unit) {
        try {
            if (insetsController == null) {
                insetsController = WindowCompat.getInsetsController(window, window.decorView)
            }
            method.invoke(insetsController!!)
        } catch (e: Exception) {
            ErrorReporter.report(DiscountPayActivity::class.java.canonicalName + "_withWindowInsetsController", e)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyAutoOrientation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        applyAutoOrientation()
        withWindowInsetsController {
            it.hide(WindowInsetsCompat.Type.navigationBars())
            it.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        HomeVipProxy.setIsBackPress(true)

        discountStrategy = ChinaDiscountStrategy().also {
            it.attach(this)
        }

        setContent {
            val onAccountClick = {
                navigateBack()
            }

            DiscountPayPage(
                closeAction = onAccountClick,
                activity = discountStrategy,
            )
        }
    }

    private fun navigateBack() {
        // Going through the dispatcher lets any registered back callbacks handle the close, the
        // same as a system back press.
        onBackPressedDispatcher.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::discountStrategy.isInitialized) {
            discountStrategy.detach(this)
        }
    }
}
