/*
 * Bridges the Activity Result API to IntentProvider. createIntent lets the provider build the
 * Intent for the given context, and parseResult wraps the result code and optional data as they
 * arrive.
 */
package com.ralbenex.album.api;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

import unnamed.IntentProvider;
import unnamed.NonNull2;

/**
 * Launches the Intent built by the given IntentProvider and hands back the raw ActivityResult.
 */
@StabilityInferred(parameters = 0)
public final class DefaultActivityResultContract extends
        ActivityResultContract<IntentProvider, ActivityResult> {

    public static final int stabilityBits = 8;

    public DefaultActivityResultContract() {
    }

    @Override
    @NonNull2
    public Intent createIntent(@NonNull2 Context context, @NonNull2 IntentProvider input) {
        return input.toIntent(context);
    }

    @Override
    @NonNull2
    public ActivityResult parseResult(int resultCode, @Nullable Intent intent) {
        // resultCode is not checked, so cancelled results reach the caller too, and intent may be
        // null.
        return new ActivityResult(resultCode, intent);
    }


}
