/*
 * Deprecated contract that opens ResetInfoActivity with no extras. RESULT_OK maps to true and any
 * other code, including cancel, maps to false.
 */
package com.ralbenex.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

/**
* 修改用户名称已经被禁用了，这里面的代码也没有经过测试，可能会有
* 问题
*/
@kotlin.Deprecated(message = "修改用户名称已经被禁用了，这里面的代码也没有经过测试，可能会有问题")
@StabilityInferred(parameters = 0)
public final class ResetInfoContract extends ActivityResultContract<Unit, Boolean> {

  public static final int STABILITY_PARAMS = 8;
  
  @NonNull2
  @Override
  public Intent createIntent(@NonNull2 Context context, @NonNull2 Unit input) {
    // The Unit input carries no data and is ignored.
    Intent intent = new Intent(context, ResetInfoActivity.class);
    return intent;
  }
  
  @NonNull2
  @Override
  public Boolean parseResult(int resultCode, @Nullable Intent intent) {
    // The returned intent is never read.
    return resultCode == Activity.RESULT_OK;
  }
}
