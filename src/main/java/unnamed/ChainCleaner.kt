package unnamed

import java.security.GeneralSecurityException
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.util.ArrayDeque
import javax.net.ssl.SSLPeerUnverifiedException
import okhttp3.internal.tls.TrustRootIndex

/**
 * @param trustRootIndex used to determine which certificate anchors to trust.
 */
class ChainCleaner(val trustRootIndex: TrustRootIndex) : CertificateChainCleaner() {
    @Throws(SSLPeerUnverifiedException::class)
    override fun cleanCertificates(chain: List<Certificate>, hostname: String): List<Certificate> {
        // Walk the chain from the leaf, adding each certificate's signer until a self-signed
        // trusted certificate completes it.
        val queue = ArrayDeque(chain)
        val result = mutableListOf<Certificate>()
        // The first certificate is taken as the leaf. An empty chain throws NoSuchElementException
        // here.
        result.add(queue.removeFirst())
        var foundTrustedCertificate = false
        // Each pass adds at most one certificate. If no self-signed anchor is reached within
        // MAX_CHAIN_LENGTH passes, the chain is rejected.
        for (c in 0 until MAX_CHAIN_LENGTH) {
            val toVerify = result.last() as X509Certificate

            val trustedCert = trustRootIndex.findByIssuerAndSignature(toVerify)
            if (trustedCert != null) {
                // Don't add the leaf a second time when it is itself the trusted cert.
                if (result.size > 1 || toVerify != trustedCert) {
                    result.add(trustedCert)
                }
                // The trust anchor signs itself; the chain is complete.
                if (isSignedBy(trustedCert, trustedCert, result.size - 2)) {
                    return result
                }
                // The trusted cert isn't self-signed; keep following its issuers.
                foundTrustedCertificate = true
                continue
            }

            // Find the first queued certificate that signed toVerify.
            val issuer = queue.firstOrNull { candidate ->
                isSignedBy(toVerify, candidate as X509Certificate, result.size - 1)
            } ?: if (foundTrustedCertificate) {
                return result
            } else {
                throw SSLPeerUnverifiedException(
                    "Failed to find a trusted cert that signed $toVerify"
                )
            }
            // Removing the issuer keeps it from matching again in a later pass.
            queue.remove(issuer)

            result.add(issuer)
        }
        throw SSLPeerUnverifiedException("Certificate chain too long: $result")
    }

    /**
     * Returns true if [toVerify] was signed by [signingCert], whose path length constraint must
     * allow at least [maxChainLength] certificates below it.
     */
    private fun isSignedBy(
        toVerify: X509Certificate,
        signingCert: X509Certificate,
        maxChainLength: Int,
    ): Boolean {
        if (toVerify.issuerDN != signingCert.subjectDN) return false

        // Check against the signing certificate's basic constraints.
        // Note: basicConstraints == -1 means certificate constraints do not apply (not a CA cert).
        val pathLengthConstraint = signingCert.basicConstraints
        // The path length is too long
        if (pathLengthConstraint < maxChainLength) return false

        return try {
            toVerify.verify(signingCert.publicKey)
            true
        } catch (_: GeneralSecurityException) {
            false
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ChainCleaner && other.trustRootIndex == this.trustRootIndex
    }

    override fun hashCode(): Int {
        return trustRootIndex.hashCode()
    }

    companion object {
        /**
         * The maximum number of signers followed before the chain is rejected as too long.
         */
        const val MAX_CHAIN_LENGTH = 9
    }
}
