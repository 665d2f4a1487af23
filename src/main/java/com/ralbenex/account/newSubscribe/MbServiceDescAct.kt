/*
 * Shows a full-screen page with a back button, a centred title and a WebView that fills the rest
 * of the screen with a bundled HTML page. onCreate sets the Compose content; provideNoIndication,
 * scaffoldContent and bodyContent then nest inside one another to build the screen. When the
 * WebView is built, onWebViewCreated turns on JavaScript and attaches a ServiceDescWebClient
 * holding the app name, the company label, the email and the list of VIP services. It then loads
 * the asset page, so the client can fill these values into the page once loading finishes.
 */
package com.ralbenex.account.newSubscribe

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Scaffold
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
import com.ralbenex.codeutils.AppInfoUtils
import com.ralbenex.commont.R
import com.ralbenex.commont.widget.compose.NoIndication
import unnamed.solidBorder

class MbServiceDescAct : AppCompatActivity() {

    /**
     * Gives the whole tree NoIndication as LocalIndication, so the clickable back icon draws its
     * press feedback from it instead of the default ripple.
     */
    @Composable
    fun provideNoIndication() {
        CompositionLocalProvider(LocalIndication provides NoIndication.instance) {
            scaffoldContent()
        }
    }

    @Composable
    fun scaffoldContent() {
        // The scaffold's padding is handed to bodyContent so the content stays clear of the system
        // bars, which are otherwise drawn over after enableEdgeToEdge.
        Scaffold(containerColor = Color.White) { paddingValues ->
            bodyContent(paddingValues)
        }
    }

    @Composable
    fun bodyContent(values: PaddingValues) {
        Column(
            Modifier
                .padding(values)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // Modifier order sets the sizes: the 10dp start padding comes before clickable, so
                // it is not part of the touch area, and the touch area is 5 + 30 + 5 = 40dp
                // square. The border wraps the 30dp box, and the final 5dp inner padding leaves
                // 20dp for the icon itself.
                Image(
                    painter = painterResource(id = R.drawable.icon_black_back),
                    contentDescription = null,
                    Modifier
                        .padding(start = 10.dp)
                        .clickable(onClick = {
                            closeActivity()
                        })
                        .padding(5.dp)
                        .size(30.dp)
                        .solidBorder(
                            6.dp,
                            0.dp,
                            6.dp,
                            Color(0x0F000000),
                            Color(0xB3FFFFFF),
                            CircleShape,
                        )
                        .padding(5.dp),
                )

                // Weight 1 makes the title take all the row width left after the back icon, and
                // the 60dp end padding moves its centre left from the row's right edge.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 10.dp, end = 60.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = "会员服务说明", color = Color.Black, fontSize = 16.sp)
                }
            }


            // Weight 1 lets the WebView take all the height under the 60dp header row. The factory
            // only creates a bare WebView; settings, clients and the page load are applied in
            // update through onWebViewCreated.
            AndroidView(
                factory = { context ->
                    WebView(context)
                }, modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f), update = {
                    onWebViewCreated(it)

                }
            )
        }
    }

    fun closeActivity() {
        finish()
    }


    /**
     * JavaScript must be enabled because ServiceDescWebClient fills the page by calling JavaScript
     * functions with evaluateJavascript.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun onWebViewCreated(webView: WebView) {

        val appName = AppInfoUtils.getAppName()
        val vipServices = listOf("高清保存", "无水印保存", "个性滤镜", "各类素材", "AI功能")
        val settings = webView.settings
        settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = ServiceDescWebClient(webView, appName, "本公司", "service@mail.example", vipServices)
        // The URL is loaded only after the client is attached, so the client's onPageFinished runs
        // for this page.
        webView.loadUrl("file:///android_asset/html/MbServiceDescription.html")

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            provideNoIndication()
        }

    }

}
