/*
 * Holds one result as a code string, a message string and a flat list of MaskTypeBean, with no
 * keys; every field is final and set only here.
 */
package com.ralbenex.database.net;

import androidx.annotation.Keep;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.database.bean.MaskTypeBean;

import java.util.List;

import unnamed.NonNull;

@Keep
@StabilityInferred(parameters = 0)
public final class MaskTypeNetResult {

    public static final int $stable = 8;

    @NonNull
    private final String code;
    @NonNull
    private final String msg;
    @NonNull
    private final List<MaskTypeBean> data;
    /**
     * Stores the list reference as passed, without a null check or a copy, so getData returns that
     * same list.
     */
    public MaskTypeNetResult(@NonNull String code,
                         @NonNull String msg,
                         @NonNull List<MaskTypeBean> data) {
        this.code = code;
        this.msg = msg;
        this.data = data;


    }
    @NonNull
    public final String getCode() {
        return code;
    }

    @NonNull
    public final List<MaskTypeBean> getData() {
        return data;
    }

    @NonNull
    public final String getMsg() {
        return msg;
    }





}
