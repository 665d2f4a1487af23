/*
 * Maps an agreement type code 0 to 3 to a display title, a string resource and a URL, and
 * subclasses supply the URLs. getUrlForType dispatches to four URL hooks and passes the
 * WebSettings and flag through unchanged. The user-agreement and privacy hooks are abstract, while
 * the other two return an empty string unless overridden.
 */
package com.ralbenex.account.activity;

import android.webkit.WebSettings;

import androidx.compose.runtime.Stable;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.usercenter.R;

import unnamed.NonNull2;

@StabilityInferred(parameters = 1)
public abstract class AgreementUrlProvider {
    public static final int $stable = 0;

    @Stable
    @NonNull2
    public final String getTitle(int i) {
        // Codes 0 to 3 give fixed titles; any other code, such as 7, yields the literal
        // "unknownUserAgreeActivity".
        return i != 0 ? i != 1 ? i != 2 ? i != 3 ? "unknownUserAgreeActivity" : "第三方共享清单" : "个人信息收集清单" : "隐私政策" : "用户协议";
    }

    @Stable
    public final int getTitleResId(int i) {
        // An unknown code falls back to the user agreement resource, the same as code 0.
        return i != 0 ? i != 1 ? i != 2 ? i != 3 ? R.string.setting_user_agreement : R.string.setting_third_shared_inventory : R.string.setting_pi_collection : R.string.setting_privacy_policy : R.string.setting_user_agreement;
    }

    @NonNull2
    public final String getUrlForType(int i, @NonNull2 WebSettings webSettings, boolean z) {
        // Unknown codes give an empty string without calling any hook.
        return i != 0 ? i != 1 ? i != 2 ? i != 3 ? "" : getThirdSharedUrl(webSettings, z) : getPiCollectionUrl(webSettings, z) : getPrivacyPolicyUrl(webSettings, z) : getUserAgreementUrl(webSettings, z);
    }

    @NonNull2
    public String getPiCollectionUrl(@NonNull2 WebSettings webSettings, boolean z) {
        return "";
    }

    @NonNull2
    public abstract String getPrivacyPolicyUrl(@NonNull2 WebSettings webSettings, boolean z);

    @NonNull2
    public String getThirdSharedUrl(@NonNull2 WebSettings webSettings, boolean z) {
        return "";
    }

    @NonNull2
    public abstract String getUserAgreementUrl(@NonNull2 WebSettings webSettings, boolean z);
}
