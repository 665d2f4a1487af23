/*
 * Opens OpenVipActivity with a boolean "FROM_UNLOCK" extra. When the screen returns, the result is
 * read from VipManager's current VIP flag, whatever result code came back.
 */
package com.ralbenex.account.activity;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.compose.runtime.internal.StabilityInferred;

import unnamed.Nullable3;
import unnamed.NonNull2;
import unnamed.VipManager;

/** 跳转到支付页 */

@StabilityInferred(parameters = 0)
public final class OpenVipContract extends ActivityResultContract<Boolean, Boolean> {
  
  public static final int STABILITY_PARAMS = 8;
  
  @NonNull2
  public Intent buildIntent(@NonNull2 Context context, boolean isForm) {
    Intent intent = new Intent(context, OpenVipActivity.class);
    intent.putExtra("FROM_UNLOCK", isForm);
    return intent;
  }

  @Override
  public Intent createIntent(Context context, Boolean input) {
    // Auto-unboxing the Boolean input means a null input throws NullPointerException before any
    // intent is built.
    return buildIntent(context, input);
  }
  
  @NonNull2
  @Override
  public Boolean parseResult(int resultCode, @Nullable3 Intent intent) {
    // Reflects the flag at return time, so a user who was already VIP gets true even after
    // canceling.
    return VipManager.Companion.getInstance().isVip();
  }
}
