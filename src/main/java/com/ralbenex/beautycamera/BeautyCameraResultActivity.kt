/*
 * Shows the beauty camera result screen for a request parcel read from the launching intent, and
 * hands a response parcel back to the caller. The Compose content passes backToCamera as the
 * screen's finish callback. That callback sets RESULT_OK with a BeautyCameraResultResponse under
 * EXTRA_RESPONSE, then leaves through exitWithTransition. The overridden finish also goes through
 * exitWithTransition, so every exit plays the fade animations.
 */
package com.ralbenex.beautycamera

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.IntentCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import com.ralbenex.commont.base.activity.BaseComposeActivity
import com.ralbenex.commont.base.windowadapter.AdaptiveUiValuesProvider
import unnamed.BeautyCameraNavResultScreen
import unnamed.reportException

/**
 * Compose版本的美颜相机结果页面Activity
 */
class BeautyCameraResultActivity :
    BaseComposeActivity() {

    /**
     * Stays null when the intent has no parcelable under EXTRA_REQUEST, and the content then
     * renders nothing.
     */
    private var bcRequest: BeautyCameraResultRequest? = null

    private fun backToCamera(shouldFinishCamera: Boolean) {
        setResult(
            RESULT_OK,
            Intent().putExtra(
                EXTRA_RESPONSE,
                BeautyCameraResultResponse(shouldFinishCamera),
            ),
        )
        exitWithTransition()
    }

    private fun exitWithTransition() {
        // Calls super.finish directly, since the overridden finish calls back into this method and
        // would otherwise recurse.
        super.finish()
        overridePendingTransition(
            R.anim.bc_fade_in,
            R.anim.bc_fade_out,
        )
    }

    override fun createComposeView(
        inflater: LayoutInflater,
        savedInstanceState: Bundle?,
    ): ComposeView =
        ComposeView(this).apply {
            setContent {
                // Nothing is shown until a request has been read from the intent
                bcRequest?.let { req ->
                    AdaptiveUiValuesProvider {
                        BeautyCameraNavResultScreen(
                            request = req,
                            onFinish = this@BeautyCameraResultActivity::backToCamera,
                        )
                    }
                }
            }
            setContentView(this)
        }

    override fun finish() {
        exitWithTransition()
    }

    override fun onInitUI(savedInstanceState: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            // The ViewCompat lookup may return null, in which case WindowCompat supplies the
            // controller.
            val controller = ViewCompat.getWindowInsetsController(window.decorView) ?: WindowCompat.getInsetsController(window, window.decorView)
            controller.setupSystemBars()
            // False keeps the status bar icons light, for a dark background.
            controller.isAppearanceLightStatusBars = false
        } catch (e: Exception) {
            // A failure here only loses the bar styling: it is reported and the page still opens.
            reportException(e, "${this.javaClass.canonicalName}_withWindowInsetsController")
        }

        intent?.let {
            bcRequest = IntentCompat.getParcelableExtra(it, EXTRA_REQUEST, BeautyCameraResultRequest::class.java)
        }
    }

    override fun getPageTitle(): String = "美颜相机结果"

    companion object {
        const val EXTRA_REQUEST = "extra_request"
        const val EXTRA_RESPONSE = "extra_response"
    }
}
