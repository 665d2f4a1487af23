/*
 * Holds one result as a code string, a message string and a flat list of PuzzleTypeBean, with no
 * keys; the fields are final and read back by the getters.
 */
package com.ralbenex.database.net;

import androidx.annotation.Keep;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.database.bean.PuzzleTypeBean;

import java.util.List;

import unnamed.NonNull;

@Keep
@StabilityInferred(parameters = 0)
public final class PuzzleTypeNetResult {

    public static final int $stable = 8;

    @NonNull
    private final String code;
    @NonNull
    private final String msg;
    @NonNull
    private final List<PuzzleTypeBean> data;
    /**
     * Stores the list as passed, with no null check or copy, so the caller's later edits to it
     * show through getData.
     */
    public PuzzleTypeNetResult(@NonNull String code,
                               @NonNull String msg,
                               @NonNull List<PuzzleTypeBean> data) {
        this.code = code;
        this.msg = msg;
        this.data = data;


    }
    @NonNull
    public final String getCode() {
        return code;
    }

    @NonNull
    public final List<PuzzleTypeBean> getData() {
        return data;
    }

    @NonNull
    public final String getMsg() {
        return msg;
    }





}
