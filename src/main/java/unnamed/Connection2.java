package unnamed;

import java.net.Socket;

public interface Connection2 {
    @NonNull2
    Protocol getRoute();

    /**
     * The only member allowed to return null; the others must always return a value.
     */
    @Nullable3
    PeerInfo getPeerInfo();

    @NonNull2
    Socket getSocket();

    @NonNull2
    ProxyRoute getHandshake();
}
