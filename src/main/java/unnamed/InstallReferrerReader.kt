package unnamed

import android.content.Context
import android.net.Uri
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.ralbenex.commont.applink.AppLinkActionOpenFunction
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Reads the app store's install referrer (the link the app was installed from) through Google Play's
 * Install Referrer library. Its query names the function the first start opens, under the key an app
 * link uses (`function`); the other keys are its params. No referrer, or no store service, is a failure.
 */
class InstallReferrerReader {

    suspend fun read(context: Context): Result<AppLinkActionOpenFunction> = suspendCancellableCoroutine { cont ->
        val client = InstallReferrerClient.newBuilder(context).build()
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                val result = runCatching {
                    check(responseCode == InstallReferrerClient.InstallReferrerResponse.OK) { "install referrer response $responseCode" }
                    val uri = Uri.parse("?" + client.installReferrer.installReferrer)
                    val params = uri.queryParameterNames.associateWith { uri.getQueryParameter(it).orEmpty() }
                    AppLinkActionOpenFunction(checkNotNull(params["function"]) { "no function in the referrer" }, params)
                }
                client.endConnection()
                if (cont.isActive) cont.resume(result)
            }

            override fun onInstallReferrerServiceDisconnected() {
                if (cont.isActive) cont.resume(Result.failure(IllegalStateException("install referrer service disconnected")))
            }
        })
    }
}
