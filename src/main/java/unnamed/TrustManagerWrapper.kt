/*
 * Adapts a platform X509TrustManager into OkHttp's chain cleaner: the factory wraps it in
 * X509TrustManagerExtensions, clean hands chain checking to the platform, and equality follows the
 * identity of the wrapped manager.
 */
package unnamed

import android.net.http.X509TrustManagerExtensions
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import okhttp3.internal.tls.CertificateChainCleaner

class TrustManagerWrapper(
    private val trustManager: X509TrustManager,
    private val extensions: X509TrustManagerExtensions
): CertificateChainCleaner() {
    
    // Lets the platform verify the chain for the host and returns the trusted chain it builds.
    @Suppress("UNCHECKED_CAST")
    @Throws(SSLPeerUnverifiedException::class)
    override fun clean(chain: List<Certificate>, hostname: String): List<Certificate> =
        try {
            // Passes "RSA" as the auth type for every chain and returns the list that the platform
            // builds, rather than the input list.
            extensions.checkServerTrusted(
                (chain as List<X509Certificate>).toTypedArray(), "RSA", hostname
            )
        } catch (e: CertificateException) {
            // Converts the error to the declared SSLPeerUnverifiedException and keeps the
            // certificate error as its cause.
            throw SSLPeerUnverifiedException(e.message).apply { initCause(e) }
        }
    
    /**
     * Uses reference equality on the wrapped manager, which matches the identityHashCode used in
     * hashCode.
     */
    override fun equals(o: Any?): Boolean =
        o is TrustManagerWrapper && o.trustManager === trustManager
    
    override fun hashCode(): Int =
        System.identityHashCode(trustManager)
    
    companion object Factory {
        // Returns null when the platform does not accept the trust manager.
        fun create(manager: X509TrustManager): TrustManagerWrapper? =
            try {
                X509TrustManagerExtensions(manager)
            } catch (e: IllegalArgumentException) {
                null
            }?.let { TrustManagerWrapper(manager, it) }
    }
}
