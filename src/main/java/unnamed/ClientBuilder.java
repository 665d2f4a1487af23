/*
 * Collects client settings in a mutable config through chained setters. On build it checks three
 * config values and hands an immutable config to the supplied factory, which creates the
 * SessionTracker. Each setter changes the shared config and returns the same builder, so calls can
 * be chained in any order before build.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class ClientBuilder {
    @NonNull2
    public final MutableInitConfig config;

    @NonNull2
    public final Function1<ImmutableInitConfig, SessionTracker> factory;

    public ClientBuilder(@NonNull2 MutableInitConfig config, @NonNull2 Function1<? super ImmutableInitConfig, SessionTracker> factory) {
        // Calling getClass on each argument throws NullPointerException at once if a null gets
        // past the annotations.
        config.getClass();
        factory.getClass();
        this.config = config;
        this.factory = (Function1<ImmutableInitConfig, SessionTracker>) factory;
    }

    @NonNull2
    public final ClientBuilder setAppId(@NonNull2 String appId) {
        appId.getClass();
        this.config.setAppId(appId);
        return this;
    }

    @NonNull2
    public final ClientBuilder setClientId(@NonNull2 String clientId) {
        clientId.getClass();
        this.config.setClientId(clientId);
        return this;
    }

    @NonNull2
    public final ClientBuilder setChannel(@NonNull2 String channel) {
        channel.getClass();
        this.config.setChannel(channel);
        return this;
    }

    @NonNull2
    public final ClientBuilder setFlag(boolean flag) {
        this.config.setDebug(flag);
        return this;
    }

    @NonNull2
    public final ClientBuilder setParam(int param, @NonNull2 String value) {
        value.getClass();
        // Writes into BaseRepository's shared message map, so it affects more than this builder.
        BaseRepository.Companion.putErrorMessage(param, value);

        return this;
    }

    @NonNull2
    public final SessionTracker build() {
        // The checks run in order and stop at the first empty value; each calls
        // CoroutineErrors.fail with its message.
        if (!(!this.config.getVersionName().isEmpty())) {
            CoroutineErrors.fail("app_id must not be empty");
            return null;
        } else if (!(!this.config.getFlavor().isEmpty())) {
            CoroutineErrors.fail("clientId must not be empty");
            return null;
        } else if (!(!this.config.getChannel().isEmpty())) {
            CoroutineErrors.fail("channel must not be empty");
            return null;
        } else {
            // Each build call converts the current config and invokes the factory again.
            return this.factory.invoke(this.config.toInitConfig());
        }
    }
}
