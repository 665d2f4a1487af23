/*
 * Contract that opens the screen class ForgetPhoneFragment with the given phone-or-email string as
 * an extra. It reports true only for RESULT_OK.
 */
package com.ralbenex.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

import unnamed.ForgetPhoneFragment;
import unnamed.NonNull2;

/** 忘记密码 */
@StabilityInferred(parameters = 0)
public final class ForgetContract extends ActivityResultContract<String, Boolean> {
  
  public static final int STABILITY_PARAMS = 8;
  
  @NonNull2
  @Override
  public Intent createIntent(@NonNull2 Context context, @NonNull2 String input) {
    Intent intent = new Intent(context, ForgetPhoneFragment.class);
    // The input is passed unchanged under the "photo_or_email" key; no format check is made here.
    intent.putExtra("photo_or_email", input);

    return intent;
  }
  
  @NonNull2
  @Override
  public Boolean parseResult(int resultCode, @Nullable Intent intent) {
    // Canceled or any other code gives false.
    return resultCode == Activity.RESULT_OK;
  }
}
