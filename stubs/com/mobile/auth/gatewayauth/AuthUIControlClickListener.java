// Stand-in for the Aliyun phone-number authentication SDK (com.mobile.auth.gatewayauth), which no
// registry here serves: carrier one-key login is not available, so every token request fails.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String json);
}
