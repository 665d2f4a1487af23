/*
 * Supplies all four agreement URLs by forwarding the boolean flag to the matching static getter on
 * UserAgreeActivity.Companion. Every override ignores the WebSettings argument, so each URL
 * depends only on the flag.
 */
package com.ralbenex.account.activity;

import android.webkit.WebSettings;

import androidx.compose.runtime.internal.StabilityInferred;

import unnamed.NonNull2;

@StabilityInferred(parameters = 1)
public final class DefaultAgreementUrlProvider extends AgreementUrlProvider {
    public static final int $stable = 0;

    /**
     * Overrides the empty-string default, so type 2 resolves to a real URL through getUrlForType.
     */
    @Override
    @NonNull2
    public String getPiCollectionUrl(@NonNull2 WebSettings webSettings, boolean z) {
        return UserAgreeActivity.Companion.getUserInfoUrl(z);
    }

    @Override
    @NonNull2
    public String getPrivacyPolicyUrl(@NonNull2 WebSettings webSettings, boolean z) {
        return UserAgreeActivity.Companion.getPrivacyUrl(z);
    }

    @Override
    @NonNull2
    public String getThirdSharedUrl(@NonNull2 WebSettings webSettings, boolean z) {
        return UserAgreeActivity.Companion.getThirdSdkUrl(z);
    }

    @Override
    @NonNull2
    public String getUserAgreementUrl(@NonNull2 WebSettings webSettings, boolean z) {
        return UserAgreeActivity.Companion.getUserAgreementUrl(z);
    }
}
