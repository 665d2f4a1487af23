/*
 * Defines an activity result contract that sends a BeautyCameraResultRequest to
 * BeautyCameraResultActivity and turns whatever comes back into a BeautyCameraResultResponse. The
 * request travels in the launching intent under "extra_request", and the answer is read from the
 * returned intent under "extra_response".
 */
package com.ralbenex.beautycamera;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.content.IntentCompat;

import com.ralbenex.commont.utils.CompatibilityCompatEx;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class BeautyCameraResultContract extends ActivityResultContract<BeautyCameraResultRequest, BeautyCameraResultResponse> {
    public static final int stabilityFlag = 8;

    @Override // androidx.activity.result.contract.ActivityResultContract
    @NonNull2
    public Intent createIntent(@NonNull2 Context context, @NonNull2 BeautyCameraResultRequest beautyCameraRequest) {
        Intent intent = new Intent(context, BeautyCameraResultActivity.class);
        // The request is stored as an extra, so the receiving activity has to read it back under
        // this same key.
        intent.putExtra("extra_request", beautyCameraRequest);
        return intent;
    }

    @Override // androidx.activity.result.contract.ActivityResultContract
    @NonNull2
    public BeautyCameraResultResponse parseResult(int i, @Nullable Intent intent) {
        BeautyCameraResultResponse beautyCameraResultResponse;
        // The returned intent can be null, for example when the activity finishes without setting
        // a result, so the extra is only read when an intent exists.
        if (intent != null) {
            CompatibilityCompatEx compatibilityCompatEx = CompatibilityCompatEx.INSTANCE;
            beautyCameraResultResponse = IntentCompat.getParcelableExtra(intent, "extra_response", BeautyCameraResultResponse.class);
        } else {
            beautyCameraResultResponse = null;
        }
        // A null intent and a missing extra both produce a response built with false, so callers
        // never get null; the result code i plays no part in the outcome.
        return beautyCameraResultResponse == null ? new BeautyCameraResultResponse(false) : beautyCameraResultResponse;
    }
}
