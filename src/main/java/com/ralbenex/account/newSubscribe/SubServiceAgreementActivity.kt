/*
 * Shows an auto-renewal service agreement as a full-screen page: a Compose column with a
 * back-button header and a title, above a WebView that loads a bundled HTML asset. onCreate sets
 * the content through provideContent, which supplies NoIndication.instance as LocalIndication for
 * the whole tree. The AndroidView factory builds a bare WebView, and its update callback
 * configures the WebView and starts the load. When the page finishes loading,
 * AgreementWebViewClient calls JavaScript functions on the page to insert the company, alias,
 * email, contract party and optional extra text, so the page must define those functions.
 */
package com.ralbenex.account.newSubscribe

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.ralbenex.commont.R
import com.ralbenex.commont.widget.compose.NoIndication
import unnamed.AppFeatures
import unnamed.solidBorder

class SubServiceAgreementActivity : AppCompatActivity() {
    // Fills the agreement page's placeholders once it has loaded
    class AgreementWebViewClient(
        private val webView: WebView,
        private val company: String,
        private val companyAlias: String,
        private val email: String,
        private val signContract: String,
        private val otherInfo: String
    ) : WebViewClient() {

        /**
         * Runs once the asset has loaded, so the page's setter functions exist when they are
         * called. Each value is placed inside single quotes in the script text, and the result
         * callbacks are empty, so return values are ignored.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            webView.evaluateJavascript("javascript:setCompany('$company')") {
            }
            webView.evaluateJavascript("javascript:setCompany1('$companyAlias')") {
            }
            webView.evaluateJavascript("javascript:setEmail('$email')") {
            }
            webView.evaluateJavascript("javascript:setSignContract('$signContract')") {
            }
            // otherInfo is optional. A blank value, which is what setupWebView passes, skips the
            // setOtherInfo call entirely.
            if (otherInfo.isNotBlank()) {
                webView.evaluateJavascript("javascript:setOtherInfo('$otherInfo')") {
                }
            }
        }
    }




    @Composable
    private fun provideContent() {
        // Every clickable modifier below, including the back icon, takes its indication from this
        // provider instead of the theme default.
        CompositionLocalProvider(LocalIndication provides NoIndication.instance) {
            agreementScreen()
        }

    }


    @Composable
    private fun agreementScreen() {
        Column(
            modifier = Modifier
                .background(Color.White)
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(), verticalArrangement = Arrangement.Top
        ) {

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {

                // The order of the modifiers matters. The outer 10dp start padding is applied
                // before clickable, so it is not tappable. The 5dp padding, the 30dp size, the
                // border and the inner 5dp padding all fall inside the tap area.
                Image(
                    painter = painterResource(R.drawable.icon_black_back),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 10.dp)
                        .clickable {
                            closeScreen()
                        }.padding(5.dp)
                        .size(30.dp)
                        .solidBorder(
                            blurRadius = 6.dp,
                            offsetX = 0.dp,
                            offsetY = 6.dp,
                            shadowColor = Color(0x0F000000),
                            borderColor = Color(0xB3FFFFFF),
                            shape = CircleShape
                        ).padding(5.dp)
                )
                // The title box starts 60dp from the left (10 + 5 + 30 + 5 for the icon, plus its
                // own 10dp start padding) and has a 60dp end padding. This balances the two sides,
                // so the title is centred across the full width.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 10.dp, end = 60.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = "自动续费服务协议", color = Color.Black, fontSize = 16.sp)
                }
            }
            // The update callback receives the WebView created by factory. All setup and the page
            // load happen there, through onWebViewCreated.
            AndroidView(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                factory = ::createWebView,
                update = ::onWebViewCreated
            )
        }
    }

    private fun onWebViewCreated(webView: WebView) {
        setupWebView(webView)
    }

    private fun closeScreen() {
        // Called from the back icon's click handler; it ends this activity.
        finish()
    }


    /**
     * Creates an unconfigured WebView; its settings and clients are applied later in setupWebView.
     */
    private fun createWebView(context: Context): WebView {
        return WebView(context)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(webView: WebView) {
        // The company name shown depends on AppFeatures.isChineseCached(); the other agreement fields
        // are the same in every case.
        val company = if (AppFeatures.isChineseCached()) {
            "示例企业甲"
        } else {
            "示例企业乙"
        }
        // Needed for the page's setter functions, which AgreementWebViewClient calls, to run.
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        // The client is attached before loadUrl, so onPageFinished fires for this load. The
        // arguments map in order to company, companyAlias, email, signContract and otherInfo. The
        // blank otherInfo means setOtherInfo is never called.
        webView.webViewClient = AgreementWebViewClient(
            webView,
            company,
            "本公司",
            "support@mail.example",
            "示例企业乙",
            ""
        )
        // Resolves to html/SubServiceAgreement.html inside the app's assets folder.
        webView.loadUrl("file:///android_asset/html/SubServiceAgreement.html")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is not used, so a recreated activity builds a new WebView and loads
        // the page again.
        setContent {
            provideContent()
        }
    }

}
