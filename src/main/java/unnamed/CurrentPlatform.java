/*
 * Picks the membership checker: the account provider's own when both the provider and its checker
 * are non-null, otherwise a new VipAccountManager.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class CurrentPlatform {
    public static final int STABILITY_BITS = 0;
    @NonNull2
    public static final CurrentPlatform INSTANCE = new CurrentPlatform();

    @NonNull2
    public final MembershipChecker getCurrentConfig() {
        AccountProvider provider = AppModuleInitializer.accountHelper;
        MembershipChecker checker;
        if (provider != null && (checker = provider.getMembershipChecker()) != null) {
            return checker;
        }
        // The fallback is not cached, so each call builds a fresh instance.
        return new VipAccountManager();
    }
}
