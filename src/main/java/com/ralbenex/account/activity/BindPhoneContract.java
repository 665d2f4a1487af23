/*
 * Activity result contract that opens BindPhoneActivity with the five fields of a BindPhoneRequest
 * as string-keyed extras. It reports true only when that screen finishes with RESULT_OK.
 */
package com.ralbenex.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

import unnamed.BindPhoneRequest;
import unnamed.NonNull2;

/** 绑定手机号 */
@StabilityInferred(parameters = 0)
public final class BindPhoneContract extends ActivityResultContract<BindPhoneRequest, Boolean> {
  
  public static final int STABILITY_PARAMS = 8;
  
  @NonNull2
  @Override
  public Intent createIntent(@NonNull2 Context context, @NonNull2 BindPhoneRequest input) {
    Intent intent = new Intent(context, BindPhoneActivity.class);
    // These key strings are the only link to whatever reads the extras, so a rename has to be made
    // on both sides.
    intent.putExtra("auth_name", input.getAuthName());
    intent.putExtra("open_id", input.getOpenId());
    intent.putExtra("access_token", input.getAccessToken());
    intent.putExtra("user_name",input.getUserName());
    intent.putExtra("user_avatar",input.getUserAvatar());
    return intent;
  }
  
  @NonNull2
  @Override
  public Boolean parseResult(int resultCode, @Nullable Intent intent) {
    // Any other code, including RESULT_CANCELED, gives false, and the returned intent is never
    // read.
    return resultCode == Activity.RESULT_OK;
  }
}
