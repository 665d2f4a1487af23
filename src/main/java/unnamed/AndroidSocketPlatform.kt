/*
 * Adapts Android's platform SSLSockets API, available from API 29, so TLS sockets can be checked
 * for support, given session tickets and ALPN protocols, and queried for the negotiated protocol.
 * The companion checks both OkHttp's Platform.isAndroid and the SDK level, and createIfSupported
 * builds an instance only when that check passes. Callers configure a socket with configureSocket
 * and later read the result through getSelectedProtocol.
 */
package unnamed

import android.annotation.SuppressLint
import android.net.ssl.SSLSockets
import android.os.Build
import androidx.annotation.ChecksSdkIntAtLeast
import java.io.IOException
import javax.net.ssl.SSLSocket
import okhttp3.internal.platform.Platform

@SuppressLint("NewApi")
@SuppressSignatureCheck
internal class AndroidSocketPlatform : TlsSocketAdapter {

    @SuppressSignatureCheck
    companion object SocketPlatformFactory {

        fun createIfSupported(): TlsSocketAdapter? {
            return if (isAvailable()) AndroidSocketPlatform() else null
        }

        @ChecksSdkIntAtLeast(api = 29)
        fun isAvailable(): Boolean {
            return Platform.isAndroid && Build.VERSION.SDK_INT >= 29
        }
    }

    override fun isSupportedSocket(ssl: SSLSocket): Boolean = SSLSockets.isSupportedSocket(ssl)

    @SuppressLint("NewApi")
    override fun getSelectedProtocol(ssl: SSLSocket): String? {
        return try {
            when (val protocol = ssl.applicationProtocol) {
                // Null and the empty string both mean that no protocol was negotiated, so callers
                // handle a single null case.
                null, "" -> null
                else -> protocol
            }
        } catch (e: UnsupportedOperationException) {
            null // no ALPN support on this underlying implementation
        }
    }

    @SuppressLint("NewApi")
    override fun configureSocket(ssl: SSLSocket, host: String?, protocols: List<Protocol>) {
        try {
            SSLSockets.setUseSessionTickets(ssl, true)
            // The parameters are read, changed and then written back through the setter so that
            // the ALPN list reaches the socket.
            val sslParameters = ssl.sslParameters
            sslParameters.applicationProtocols = Platform.alpnProtocolNames(protocols).toTypedArray()
            ssl.sslParameters = sslParameters
        } catch (iae: IllegalArgumentException) {
            // Bad arguments are rethrown as IOException, so callers only need to handle I/O
            // failures.
            throw IOException("Android internal error", iae)
        }
    }

    override val isSupported: Boolean
        get() = isAvailable()
}
