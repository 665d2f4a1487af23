/*
 * Static bridge to one pluggable Provider of config values. Each static accessor reads the
 * provider field once and delegates to it, or returns a fixed default while none is set: false, an
 * empty string, -1, null or 0, depending on the type. setProvider installs a provider and
 * initializes it; Provider2 lets an implementation answer the Provider calls through differently
 * named methods.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.ReplaceWith;
import kotlin.jvm.JvmStatic;

@StabilityInferred(parameters = 0)
public final class ProviderBridge {
    /**
     * Shared by all static accessors and by the INSTANCE getter and setter; null makes every
     * accessor fall back to its default.
     */
    @Nullable
    public static Provider provider;
    @NonNull
    public static final ProviderBridge INSTANCE = new ProviderBridge();
    public static final int $stable;

    static {
        $stable = 8;
    }

    @JvmStatic
    public static final boolean isEnabled(@NonNull String key, int value) {
        // Copied to a local so the null check and the call use the same provider even if the field
        // is replaced in between.
        Provider provider = ProviderBridge.provider;
        if (provider != null) {
            return provider.isEnabled(key, value);
        }
        // With no provider, every key reads as disabled.
        return false;
    }

    @JvmStatic
    @NonNull
    public static final String getString(@NonNull String key) {
        Provider provider = ProviderBridge.provider;
        if (provider != null) {
            String value = provider.getString(key);
            // A null from the provider is also turned into the empty string, so callers never get
            // null here.
            if (value != null) {
                return value;
            }
        }
        return "";
    }

    @JvmStatic
    public static final long getLong(@NonNull String key) {
        Provider provider = ProviderBridge.provider;
        if (provider != null) {
            return provider.getLong(key);
        }
        // -1 is the default for longs with no provider, whereas getInt and the counts default to
        // 0.
        return -1L;
    }

    @Nullable
    public static final String getPrimaryText() {
        Provider provider = ProviderBridge.provider;
        if (provider != null) {
            return provider.getPrimaryText();
        }
        return null;
    }

    /**
     * Empty; exists only to carry annotations for getPrimaryText.
     */
    @JvmStatic
    public static void getPrimaryText$annotations() {
    }

    @Nullable
    public static final String getSecondaryText() {
        Provider provider = ProviderBridge.provider;
        if (provider != null) {
            return provider.getSecondaryText();
        }
        return null;
    }

    @JvmStatic
    public static void getSecondaryText$annotations() {
    }

    @JvmStatic
    public static final int getInt(@NonNull String key) {
        Provider provider = ProviderBridge.provider;
        if (provider != null) {
            return provider.getInt(key);
        }
        // With no provider, 0 is returned, which a caller cannot tell apart from a stored 0.
        return 0;
    }

    public static final int getPrimaryCount() {
        Provider provider = ProviderBridge.provider;
        if (provider != null) {
            return provider.getPrimaryCount();
        }
        return 0;
    }

    @JvmStatic
    public static void getPrimaryCount$annotations() {
    }

    public static final int getSecondaryCount() {
        Provider provider = ProviderBridge.provider;
        if (provider != null) {
            return provider.getSecondaryCount();
        }
        return 0;
    }

    @JvmStatic
    public static void getSecondaryCount$annotations() {
    }

    @JvmStatic
    public static final void setProvider(@Nullable Provider p) {
        // The field is set before initialize runs, so a provider that reads the bridge during
        // initialize already sees itself.
        provider = p;
        // Passing null clears the bridge without calling anything on the old provider.
        if (p != null) {
            p.initialize();
        }
    }

    public static final boolean isRetainEnabled() {
        Provider provider = ProviderBridge.provider;
        if (provider != null) {
            return provider.isRetainEnabled();
        }
        return false;
    }

    /**
     * Marks isRetainEnabled as deprecated, with a replacement expression given in the annotation.
     */
    @kotlin.Deprecated(message = "\u8be5\u65b9\u6cd5\u5e9f\u5f03\u4e86\uff0c\u4ea7\u54c1\u9700\u6c42\u53d8\u66f4\uff0c\u4e0d\u518d\u4f7f\u7528\uff0c\u4f7f\u7528\u65b0\u7684\u903b\u8f91", replaceWith = @ReplaceWith(expression = "BackRetain", imports = "com.ralbenex.billingcommon.retain.BackRetain"))
    @JvmStatic
    public static void isRetainEnabled$annotations() {
    }

    public static final boolean isFeatureEnabled() {
        Provider provider = ProviderBridge.provider;
        if (provider != null) {
            return provider.isFeatureEnabled();
        }
        return false;
    }

    @JvmStatic
    public static void isFeatureEnabled$annotations() {
    }

    @Nullable
    public final Provider getProviderInstance() {
        // Instance view of the same static field.
        return provider;
    }

    public final void setProviderInstance(@Nullable Provider provider2) {
        // Unlike setProvider, this does not call initialize on the new provider.
        provider = provider2;
    }

    /**
     * Each non-null setProvider call invokes initialize once.
     */
    public interface Provider {
        int getSecondaryCount();

        @Nullable
        String getPrimaryText();

        @NonNull
        String getString(@NonNull String key);

        @Nullable
        String getSecondaryText();

        boolean isEnabled(@NonNull String key, int value);

        boolean isRetainEnabled();

        int getInt(@NonNull String key);

        boolean isFeatureEnabled();

        int getPrimaryCount();

        void initialize();

        long getLong(@NonNull String key);
    }

    /**
     * The app config's own names for what a Provider gives: the file-update token and region,
     * the interstitial-ad load check and counts, the VIP recall switches and list selection, the
     * channel lookups. Each Provider member answers through its named counterpart.
     */
    public interface Provider2 extends Provider {
        @Nullable
        String getToken();

        @Nullable
        String getRegion();

        boolean check(@NonNull String key, int index);

        boolean isReady();

        int getVipListSelectPid();

        int getCount();

        boolean isPremium();

        @NonNull
        String lookup(@NonNull String key);

        long getLongByKey(@NonNull String key);

        int getIntByKey(@NonNull String key);

        /**
         * Provider2 defaults ten of Provider's eleven methods, so an implementation supplies the
         * ten named methods above plus initialize.
         */
        @Override
        default String getPrimaryText() {
            return getToken();
        }

        @Override
        default String getSecondaryText() {
            return getRegion();
        }

        @Override
        default boolean isEnabled(@NonNull String key, int value) {
            return check(key, value);
        }

        @Override
        default boolean isRetainEnabled() {
            return isPremium();
        }

        @Override
        default boolean isFeatureEnabled() {
            return isReady();
        }

        @Override
        default int getPrimaryCount() {
            return getVipListSelectPid();
        }

        @Override
        default int getSecondaryCount() {
            return getCount();
        }

        @Override
        @NonNull
        default String getString(@NonNull String key) {
            return lookup(key);
        }

        @Override
        default long getLong(@NonNull String key) {
            return getLongByKey(key);
        }

        @Override
        default int getInt(@NonNull String key) {
            return getIntByKey(key);
        }
    }
}
