/*
 * Holds one result as a code string, a message string and a map from string keys to lists of
 * StickersBean; every field is final, set once by the constructor and only read by the getters.
 */
package com.ralbenex.database.net;

import androidx.annotation.Keep;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.database.bean.StickersBean;

import java.util.List;
import java.util.Map;

import unnamed.NonNull;

@Keep
@StabilityInferred(parameters = 0)
public final class StickersNetResult {

    public static final int $stable = 8;

    @NonNull
    private final String code;
    @NonNull
    private final String msg;
    @NonNull
    private final Map<String,List<StickersBean>> data;
    /**
     * Keeps each argument as given, with no checks or copies, so getData returns the caller's own
     * map.
     */
    public StickersNetResult(@NonNull String code,
                             @NonNull String msg,
                             @NonNull Map<String, List<StickersBean>> data) {
        this.code = code;
        this.msg = msg;
        this.data = data;


    }
    @NonNull
    public final String getCode() {
        return code;
    }

    @NonNull
    public final Map<String,List<StickersBean>> getData() {
        return data;
    }

    @NonNull
    public final String getMsg() {
        return msg;
    }





}
