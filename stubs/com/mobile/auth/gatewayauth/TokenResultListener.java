// Stand-in for the Aliyun phone-number authentication SDK (com.mobile.auth.gatewayauth), which no
// registry here serves: carrier one-key login is not available, so every token request fails.
package com.mobile.auth.gatewayauth;

/** Each message is a JSON object that TokenRet.fromJson reads. */
public interface TokenResultListener {
    void onTokenSuccess(String message);

    void onTokenFailed(String message);
}
