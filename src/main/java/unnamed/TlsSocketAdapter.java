/*
 * Contract for a platform-specific TLS strategy. An adapter reports whether it is supported and
 * whether it matches a socket, configures TLS extensions for a hostname and protocol list, and
 * reads back the selected protocol.
 */
package unnamed;

import okhttp3.Protocol;

import org.jetbrains.annotations.Nullable;

import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public interface TlsSocketAdapter {
    /**
     * By default an adapter returns no trust manager and reports no custom-trust support.
     */
    @Nullable
    default X509TrustManager trustManagerFor(@NonNull2 SSLSocketFactory sSLSocketFactory) {
        return null;
    }

    default boolean supportsCustomTrust(@NonNull2 SSLSocketFactory sSLSocketFactory) {
        return false;
    }

    boolean matchesSocket(@NonNull2 SSLSocket sslSocket);

    @Nullable
    String getSelectedProtocol(@NonNull2 SSLSocket sslSocket);

    void configureTlsExtensions(@NonNull2 SSLSocket sslSocket, @Nullable String hostname, @NonNull2 List<? extends Protocol> protocols);

    boolean isSupported();
}
