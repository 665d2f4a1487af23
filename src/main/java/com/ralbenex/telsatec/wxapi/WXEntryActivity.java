package com.ralbenex.telsatec.wxapi;

import androidx.compose.runtime.internal.StabilityInferred;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * wechat callback activity WXCallbackActivity ，location in package named ： 包名.wxapi.WXEntryActivity
 */
@StabilityInferred(parameters = 0)
public final class WXEntryActivity extends WXCallbackActivity {
    /**
     * Compose stability marker; the class itself adds nothing to the callback base.
     */
    public static final int $stable = 8;

}
