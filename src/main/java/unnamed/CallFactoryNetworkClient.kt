package unnamed

import kotlin.jvm.JvmInline

@JvmInline
internal value class CallFactoryNetworkClient(
    private val callFactory: b92.a,
) : w9c {
    override suspend fun <T> a(
        request: mac,
        block: suspend (oac) -> T,
    ): T {
        val httpRequest = request.c()
        val response = callFactory.a(httpRequest).a()
        // use closes the response once block returns or throws, so block must finish with the body
        // first.
        return response.use { block(it.b()) }
    }
}
