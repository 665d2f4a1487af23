package unnamed

import coil3.network.NetworkClient
import coil3.network.NetworkRequest
import coil3.network.NetworkResponse
import coil3.network.okhttp.asNetworkClient
import kotlin.jvm.JvmInline
import okhttp3.Call

@JvmInline
internal value class CallFactoryNetworkClient(
    private val callFactory: Call.Factory,
) : NetworkClient {
    override suspend fun <T> executeRequest(
        request: NetworkRequest,
        block: suspend (NetworkResponse) -> T,
    ): T {
        // The library's OkHttp client runs the call and closes the response once block returns or
        // throws, so block must finish with the body first.
        return callFactory.asNetworkClient().executeRequest(request, block)
    }
}
