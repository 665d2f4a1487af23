/*
 * Answers Basic authentication challenges by asking java.net.Authenticator for credentials. Each
 * challenge in the response is tried in order, and non-Basic schemes are skipped. A 407 status is
 * treated as a proxy challenge and anything else as a server challenge, which picks the host,
 * port, requestor type and header name. The first credentials returned produce a copy of the
 * request with the auth header set. resolveProxyAddress supplies the InetAddress that the
 * Authenticator is given.
 */
package unnamed

import okhttp3.Response
import okhttp3.Request
import java.io.IOException
import java.net.Authenticator
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.PasswordAuthentication
import java.net.Proxy

/**
 * 借助 java.net.Authenticator 应答服务器或代理的 Basic 认证质询
 */
class ProxyAuthenticator(
    @JvmField val dns: DnsResolver = DnsResolver.SYSTEM
) : Authenticator2 {
    @Throws(IOException::class)
    override fun authenticate(route: ProxyRoute?, response: Response): Request? {
        val challenges = response.challenges()
        val request = response.request()
        val url = request.url()
        // 407 is HTTP Proxy Authentication Required; any other code, such as 401, is handled as a
        // server challenge.
        val useProxy = response.code() == 407
        // With no route, the request counts as a direct connection.
        val proxy = route?.proxy ?: Proxy.NO_PROXY
        for (challenge in challenges) {
            if (!"Basic".equals(challenge.getScheme(), ignoreCase = true)) {
                continue
            }
            // The route address's DNS resolver takes precedence over the one passed to the
            // constructor.
            val dns = route?.address?.dns ?: dns
            val auth: PasswordAuthentication? = if (useProxy) {
                val socketAddress = proxy.address() as InetSocketAddress
                Authenticator.requestPasswordAuthentication(
                    socketAddress.hostName,
                    resolveProxyAddress(proxy, url, dns), socketAddress.port,
                    url.scheme(),
                    challenge.getRealm(),
                    challenge.getScheme(), url.toUrl(), Authenticator.RequestorType.PROXY
                )
            } else {
                Authenticator.requestPasswordAuthentication(
                    url.host(),
                    resolveProxyAddress(proxy, url, dns), url.port(), url.scheme(),
                    challenge.getRealm(),
                    challenge.getScheme(), url.toUrl(), Authenticator.RequestorType.SERVER
                )
            }
            // A null result means no credentials for this challenge, so the loop moves on to the
            // next one.
            if (auth != null) {
                var headerName = "Authorization"
                if (useProxy) {
                    headerName = "Proxy-Authorization"
                }
                // 构建认证信息
                val credential = basic(
                    auth.userName, String(auth.password),
                    challenge.getCharset()
                )
                return request.newBuilder().header(headerName, credential).build()
            }
        }
        // Returning null means no Basic challenge could be answered, so no retry request is made.
        return null
    }

    @Throws(IOException::class)
    fun resolveProxyAddress(
        proxy: Proxy,
        url: HttpUrl2,
        dns: DnsResolver
    ): InetAddress {
        return when {
            // For a direct connection the target host is looked up and the first address is used;
            // otherwise the proxy's own socket address is returned.
            proxy.type() == Proxy.Type.DIRECT -> dns.lookup(url.host()).first()
            else -> (proxy.address() as InetSocketAddress).address
        }
    }
}
