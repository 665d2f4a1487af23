// Stand-in for the Aliyun phone-number authentication SDK (com.mobile.auth.gatewayauth), which no
// registry here serves: carrier one-key login is not available, so every token request fails.
package com.mobile.auth.gatewayauth;

import android.content.Context;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.ArrayList;
import java.util.List;

public final class PhoneNumberAuthHelper {
    /** Code of the failure that every token request gets here. */
    public static final String CODE_NOT_AVAILABLE = "-1";

    private static PhoneNumberAuthHelper instance;

    private TokenResultListener listener;
    private AuthUIConfig uiConfig;
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    private AuthUIControlClickListener uiClickListener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper(listener);
        } else {
            instance.listener = listener;
        }
        return instance;
    }

    public void setAuthSDKInfo(String secretInfo) {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.uiConfig = config;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void removePrivacyAuthRegisterViewConfig() {
    }

    public void removePrivacyRegisterXmlConfig() {
    }

    public void setAuthPageUseDayLight(boolean dayLight) {
    }

    public void keepAuthPageLandscapeFullSreen(boolean fullScreen) {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        this.uiClickListener = listener;
    }

    /** No carrier gateway can be reached: the current listener gets onTokenFailed at once. */
    public void getLoginToken(Context context, int timeoutMillis) {
        TokenResultListener l = listener;
        if (l != null) {
            l.onTokenFailed(TokenRet.failure(CODE_NOT_AVAILABLE, "one-key phone login is not available in this build"));
        }
    }

    /** The authorization page is never shown here, so there is no loading indicator or page to close. */
    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
