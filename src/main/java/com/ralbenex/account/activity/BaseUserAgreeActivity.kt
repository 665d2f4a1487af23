/*
 * Shows an agreement page in a WebView with a back button that finishes the screen. onCreate turns
 * the intent extras into agreementType, and onInitUI hands that type to
 * DefaultAgreementUrlProvider for the title text and the URL to load, so the helper's mapping
 * decides what each type means.
 */
package com.ralbenex.account.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import com.ralbenex.commont.base.activity.BaseViewDataBindingActivity
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.ActivityUserAgreeBinding
import unnamed.AppFeatures
import unnamed.LogUtils2

abstract class BaseUserAgreeActivity : BaseViewDataBindingActivity<ActivityUserAgreeBinding>() {

    companion object {
        const val EXTRA_IS_USER_AGREE = "IS_USER_AGREE"

        const val EXTRA_AGREEMENT_TYPE = "AGREEMENT_TYPE"
    }

    /**
     * Stays 0 when there is no intent; otherwise a non-negative type extra wins over the boolean
     * flag.
     */
    var agreementType = 0
    private val agreementHelper = DefaultAgreementUrlProvider()


    override fun getLayoutId(): Int = R.layout.activity_user_agree

    @SuppressLint("SetJavaScriptEnabled")
    override fun onInitUI(savedInstanceState: Bundle?) {
        getBinding().back.setOnClickListener { finish() }

        val settings = getBinding().webView.getSettings()
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = false
        settings.javaScriptEnabled = true

        // The cached flag goes to the URL provider together with the WebView settings.
        val isQq = AppFeatures.isQqCached()
        LogUtils2.logDebug("test_", isQq)

        getBinding().title.setText(agreementHelper.getTitleResId(agreementType))
        val url = agreementHelper.getUrlForType(agreementType, settings, isQq)
        LogUtils2.logDebug("test_", "load url:$url")
        getBinding().webView.loadUrl(url)
    }

    override fun getPageTitle(): String = agreementHelper.getTitle(agreementType)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent: Intent? = intent
        if (intent != null) {
            // -1 marks the extra as absent; any value from 0 up, e.g. 2, is kept unchanged.
            var type = intent.getIntExtra(EXTRA_AGREEMENT_TYPE, -1)
            // No type given: fall back to the boolean extra
            if (type < 0) {
                // IS_USER_AGREE true gives 0; false or missing gives 1.
                type = if (intent.getBooleanExtra(EXTRA_IS_USER_AGREE, false)) {
                    0
                } else {
                    1
                }
            }
            agreementType = type
        }
        applyWindowInsets(getBinding(), false)
    }
}
