package unnamed

import android.content.Context
import com.ralbenex.commont.applink.AppLinkActionOpenFunction

/**
 * Stand-in for reading the app store's install referrer (the link the app was installed from,
 * whose function the first start opens). No app store is present here, so no referrer is ever
 * delivered: read() answers with a failure and the start goes on without a pending function.
 */
class InstallReferrerReader {

    suspend fun read(context: Context): Result<AppLinkActionOpenFunction> =
        Result.failure(IllegalStateException("no install referrer service for ${context.packageName}"))
}
