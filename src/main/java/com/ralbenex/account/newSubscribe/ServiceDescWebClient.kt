/*
 * Fills a loaded HTML page with the values given to the constructor by calling page JavaScript
 * functions in a fixed order: app name, second name, email, then one call for each VIP service.
 * The result callbacks are currently empty.
 */
package com.ralbenex.account.newSubscribe

import android.webkit.WebView
import android.webkit.WebViewClient

class ServiceDescWebClient(
    private val webView: WebView,
    private val appName: String,
    private val appName1: String,
    private val email: String,
    private val vipServices: List<String>
) : WebViewClient() {
    /**
     * Waiting for page finish means the page's functions exist before they are called. Each value
     * is placed inside single quotes in the script text. For a five-item list this makes three
     * setter calls and then five addVipServicesDesc calls, in list order.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        webView.evaluateJavascript("javascript:setAppName('$appName')") {
            onAppNameResult(it)
        }

        webView.evaluateJavascript("javascript:setAppName1('$appName1')") {
            onAppName1Result(it)
        }

        // 设置邮箱地址
        webView.evaluateJavascript("javascript:setEmail('$email')") {
            onEmailResult(it)
        }

        // 添加会员服务描述
        vipServices.forEach { service ->
            webView.evaluateJavascript("javascript:addVipServicesDesc('$service')") {
                onVipServiceResult(it)
            }
        }
    }


    /**
     * Each callback gets the script's return value as a JSON-encoded string and ignores it.
     */
    fun onVipServiceResult(value: String) {}

    fun onAppNameResult(value: String) {}
    fun onAppName1Result(value: String) {}
    fun onEmailResult(value: String) {}

}
