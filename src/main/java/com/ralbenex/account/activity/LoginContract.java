/*
 * Opens LoginActivity with the popType and isNoClose values from a LoginRequest. The result comes
 * from VipManager's availability flag rather than from the returned code.
 */
package com.ralbenex.account.activity;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

import unnamed.LoginRequest;
import unnamed.NonNull2;
import unnamed.VipManager;

/** 登录 */
@StabilityInferred(parameters = 0)
public final class LoginContract extends ActivityResultContract<LoginRequest, Boolean>{
  
  public static final int STABILITY_PARAMS = 8;
  
  /** 跳转到登录界面，结果取自当前账号状态 */

  @Override
  @NonNull2
  public Intent createIntent(@NonNull2 Context context, @NonNull2 LoginRequest input) {
    Intent intent = new Intent(context, LoginActivity.class);
    intent.putExtra("popType", input.getPopType());
    intent.putExtra("isNoClose", input.isNoClose());
    return intent;
  }
  
  @NonNull2
  @Override
  public Boolean parseResult(int resultCode, @Nullable Intent intent) {
    // resultCode and the intent are ignored, so backing out still yields true when the flag was
    // already set before the screen opened.
    return VipManager.Companion.getInstance().isAvailable();
  }
}
