/*
 * Shows an agreement page in a full-size Android WebView hosted in Compose. The factory builds the
 * view once. Each update asks the provider for the URL of urlType, passing the view's settings and
 * the cached debug flag, then loads that URL. On release, loading is stopped before the view is
 * destroyed. showWebViewContent is the public entry point and forwards to the private composable.
 */
package unnamed

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.ralbenex.account.activity.DefaultAgreementUrlProvider

private fun loadAgreementUrl(
    provider: DefaultAgreementUrlProvider,
    urlType: Int,
    view: WebView
) {
    val isDebug = AppFeatures.isDebugBuildCached()
    val url = provider.getUrlForType(urlType, view.settings, isDebug)
    Logger3.log("test_", "load url:$url")
    view.loadUrl(url)
}

private fun createWebView(context: Context): WebView {
    return WebView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        // A plain WebViewClient makes links open inside this view rather than in another app.
        webViewClient = WebViewClient()
        settings.apply {
            loadWithOverviewMode = true
            useWideViewPort = false
            javaScriptEnabled = true
        }
    }
}

private fun destroyWebView(view: WebView) {
    view.stopLoading()
    view.destroy()
}

@Composable
private fun WebViewContent(
    modifier: Modifier = Modifier,
    urlType: Int,
    provider: DefaultAgreementUrlProvider
) {
    // Update also runs right after the factory, so the first page load happens there.
    AndroidView(
        factory = { context: Context -> createWebView(context) },
        modifier = modifier.fillMaxSize(),
        update = { view -> loadAgreementUrl(provider, urlType, view) },
        onRelease = { view -> destroyWebView(view) }
    )
}

@Composable
fun showWebViewContent(
    modifier: Modifier = Modifier,
    urlType: Int,
    provider: DefaultAgreementUrlProvider
) {
    WebViewContent(modifier = modifier, urlType = urlType, provider = provider)
}
