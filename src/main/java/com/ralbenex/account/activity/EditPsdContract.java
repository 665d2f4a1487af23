/*
 * Contract with no input. It builds an explicit Intent whose target class is EditPasswordFragment
 * and maps RESULT_OK to true and every other code to false.
 */
package com.ralbenex.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;

import org.jetbrains.annotations.Nullable;

import unnamed.EditPasswordFragment;
import unnamed.NonNull2;

/** 修改密码 */
@StabilityInferred(parameters = 0)
public final class EditPsdContract extends ActivityResultContract<Unit, Boolean> {
  
  public static final int STABILITY_PARAMS = 8;
  
  @NonNull2
  @Override
  public Intent createIntent(@NonNull2 Context context, @NonNull2 Unit input) {
    // The Unit input is ignored and no extras are attached.
    Intent intent = new Intent(context, EditPasswordFragment.class);
    return intent;
  }
  
  @NonNull2
  @Override
  public Boolean parseResult(int resultCode, @Nullable Intent intent) {
    // The returned intent is never read; only the code decides the result.
    return resultCode == Activity.RESULT_OK;
  }
}
