/*
 * Picks a direct connection for every non-null URI by returning a one-item list of Proxy.NO_PROXY,
 * and ignores connection failures. A null URI is passed to Preconditions3.illegalArgument with a
 * message instead of selecting anything.
 */
package unnamed;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.Nullable;

public final class NoProxySelector extends ProxySelector {

    @NonNull2
    public static final NoProxySelector INSTANCE = new NoProxySelector();

    @Override
    @NonNull2
    public List<Proxy> select(@Nullable URI uri) {
        if (uri != null) {
            return CollectionsKt.listOf(Proxy.NO_PROXY);
        }
        Preconditions3.illegalArgument("uri must not be null");
        return null;
    }

    @Override
    public void connectFailed(@Nullable URI uri, @Nullable SocketAddress sa, @Nullable IOException ioe) {
    }
}
