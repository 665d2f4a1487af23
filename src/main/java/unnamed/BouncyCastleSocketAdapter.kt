/*
 * Reads and sets the ALPN application protocol on Bouncy Castle JSSE sockets through BCSSLSocket
 * and its parameters. The shared factory and isSupported both rely on a one-time class lookup that
 * records whether the Bouncy Castle JSSE provider can be loaded.
 */
package unnamed

import javax.net.ssl.SSLSocket
import okhttp3.internal.platform.Platform
import org.bouncycastle.jsse.BCSSLParameters
import org.bouncycastle.jsse.BCSSLSocket

internal class BouncyCastleSocketAdapter() : TlsSocketAdapter {
    companion object {
        val FACTORY: SocketAdapterProvider.Factory = object : SocketAdapterProvider.Factory {
            override fun matchesSocket(sslSocket: SSLSocket): Boolean {
                isBouncyCastleAvailable()
                return false
            }

            override fun create(sslSocket: SSLSocket): TlsSocketAdapter {
                return BouncyCastleSocketAdapter()
            }
        }
        /**
         * Class.forName with initialize set to false only checks that the class loads, without
         * running its static initializers; the result is computed once, when the companion is
         * initialized.
         */
        private val IS_BOUNCY_CASTLE_AVAILABLE: Boolean = try {
            Class.forName(
                "org.bouncycastle.jsse.provider.BouncyCastleJsseProvider",
                false,
                javaClass.classLoader
            )
            true
        } catch (e: ClassNotFoundException) {
            false
        }

        fun isBouncyCastleAvailable(): Boolean {
            return IS_BOUNCY_CASTLE_AVAILABLE
        }
    }

    override fun isSupportedSocket(sslSocket: SSLSocket): Boolean {
        return false
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // An empty negotiated protocol is reported as null, the same as no protocol.
        return (sslSocket as BCSSLSocket).applicationProtocol?.takeIf { it.isNotEmpty() }
    }

    override fun configureSocket(
        sslSocket: SSLSocket,
        hostname: String?,
        tlsProtocols: List<Protocol>
    ) {
        if (isSupportedSocket(sslSocket)) {
            val socket: BCSSLSocket = sslSocket as BCSSLSocket

            // The changed parameters are assigned back to the socket so the new ALPN list takes
            // effect.
            val params: BCSSLParameters = socket.parameters
            params.applicationProtocols = Platform.alpnProtocolNames(tlsProtocols).toTypedArray()

            socket.parameters = params
        }
    }

    override fun isSupported(): Boolean {
        return Companion.isBouncyCastleAvailable()
    }
}
