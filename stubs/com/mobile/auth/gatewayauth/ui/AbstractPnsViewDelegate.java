// Stand-in for the Aliyun phone-number authentication SDK (com.mobile.auth.gatewayauth), which no
// registry here serves: carrier one-key login is not available, so every token request fails.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/** Called with the custom layout of the authorization page once it is inflated. */
public abstract class AbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);
}
