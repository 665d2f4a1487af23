/*
 * Describes one route to a server: the target address, the proxy used and the resolved socket
 * address. Two routes are equal when all three values match. The deprecated functions give Java
 * callers the same values under hidden JVM names, while Kotlin callers get an error pointing them
 * to the properties. toString builds a readable label by comparing the URL host with the resolved
 * IP.
 */
package unnamed

import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Address
import okhttp3.Protocol
import okhttp3.internal.toCanonicalHost

class ProxyRoute(
    @get:JvmName("address") val address: Address,
    @get:JvmName("proxy") val proxy: Proxy,
    @get:JvmName("socketAddress") val socketAddress: InetSocketAddress,
) {
    @JvmName("-deprecated_address")
    @Deprecated(
        message = "moved to val",
        replaceWith = ReplaceWith(expression = "address"),
        level = DeprecationLevel.ERROR,
    )
    fun address(): Address = address

    @JvmName("-deprecated_proxy")
    @Deprecated(
        message = "moved to val",
        replaceWith = ReplaceWith(expression = "proxy"),
        level = DeprecationLevel.ERROR,
    )
    fun proxy(): Proxy = proxy

    @JvmName("-deprecated_socketAddress")
    @Deprecated(
        message = "moved to val",
        replaceWith = ReplaceWith(expression = "socketAddress"),
        level = DeprecationLevel.ERROR,
    )
    fun socketAddress(): InetSocketAddress = socketAddress

    override fun equals(other: Any?): Boolean {
        if (other is ProxyRoute) {
            if (other.address == address && other.proxy == proxy && other.socketAddress == socketAddress) {
                return true
            }
        }
        return false
    }

    /**
     * True only for HTTP proxies, and then only when the address has an SSL socket factory or
     * lists H2_PRIOR_KNOWLEDGE among its protocols.
     */
    val isHttpProxyTls: Boolean
        get() = when {
            proxy.type() != Proxy.Type.HTTP -> {
                false
            }
            address.sslSocketFactory != null -> {
                true
            }
            else -> {
                address.protocols.contains(Protocol.H2_PRIOR_KNOWLEDGE)
            }
        }

    /**
     * Yields 31*(31*(527 + address) + proxy) + socketAddress. It uses the same three fields that
     * equals compares, so equal routes hash alike.
     */
    override fun hashCode(): Int {
        val baseNumber = 527
        val addressHash = 31 * (baseNumber + address.hashCode())
        val proxyHash = 31 * (addressHash + proxy.hashCode())
        return proxyHash + socketAddress.hashCode()
    }

    override fun toString(): String {
        val sb = StringBuilder()

        val socketHost = address.url.host
        val socketPort = address.url.port
        val serverAddress = socketAddress.address

        val unresolvedAddress = serverAddress?.hostAddress?.toCanonicalHost()

        // A colon marks an IPv6 literal, which is wrapped in brackets.
        if (":" in socketHost) {
            sb.append("[").append(socketHost).append("]")
        } else {
            sb.append(socketHost)
        }

        if (socketPort != socketAddress.port || socketHost == unresolvedAddress) {
            sb.append(":").append(socketPort)
        }

        if (socketHost != unresolvedAddress) {
            when {
                proxy == Proxy.NO_PROXY -> sb.append(" at ")
                else -> sb.append(" via proxy ")
            }

            when {
                unresolvedAddress == null -> sb.append("<unresolved>")
                ":" in unresolvedAddress -> sb.append("[").append(unresolvedAddress).append("]")
                else -> sb.append(unresolvedAddress)
            }

            sb.append(":").append(socketAddress.port)
        }
        return sb.toString()
    }
}
