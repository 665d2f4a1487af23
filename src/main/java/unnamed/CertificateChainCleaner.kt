package unnamed

import java.security.cert.Certificate
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import okhttp3.internal.platform.Platform
import okhttp3.internal.tls.BasicTrustRootIndex

/**
 * A certificate chain cleaner turns the certificates presented by an SSL peer into a cleaned up
 * certificate chain.
 */

abstract class CertificateChainCleaner internal constructor() {

    /**
     * Returns a cleaned up copy of `chain`.
     *
     * This throws if a proper chain cannot be constructed.
     */
    @Throws(SSLPeerUnverifiedException::class)
    abstract fun cleanCertificates(chain: List<Certificate>, hostname: String): List<Certificate>

    companion object {

        /**
         * Returns a certificate chain cleaner for the trust manager
         */
        fun forTrustManager(trustManager: X509TrustManager): CertificateChainCleaner {
            // The trust anchors come from the current OkHttp Platform's index for this manager.
            return ChainCleaner(Platform.get().buildTrustRootIndex(trustManager))
        }

        /**
         * 返回使用给定证书的证书链清理器。
         */
        fun forCertificates(vararg certificates: X509Certificate): CertificateChainCleaner {
            // The cleaner is built from exactly the given certificates; no trust manager is
            // consulted here.
            return ChainCleaner(BasicTrustRootIndex(*certificates))
        }
    }
}
