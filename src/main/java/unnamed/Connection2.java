/*
 * Exposes a connection's socket and related details: getRoute yields a Protocol, getPeerInfo a
 * nullable Handshake, and getHandshake a ProxyRoute.
 */
package unnamed;

import java.net.Socket;

import okhttp3.Handshake;
import okhttp3.Protocol;

import org.jetbrains.annotations.Nullable;

public interface Connection2 {
    @NonNull2
    Protocol getRoute();

    @Nullable
    Handshake getPeerInfo();

    @NonNull2
    Socket getSocket();

    @NonNull2
    ProxyRoute getHandshake();
}
