/*
 * Pairs two lists of GetStickersIdBean, named domestic and foreign, in a Room entity. The
 * constructor fills both lists, and each getter or setter reads or replaces one list reference.
 */
package com.ralbenex.database.bean;

import androidx.annotation.Keep;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import java.util.List;

import unnamed.NonNull2;

@Keep
@StabilityInferred(parameters = 0)
@Entity
public final class LocalStickerIdBean {
    public static final int $stable = 8;
    @ColumnInfo
    @NonNull2
    private List<GetStickersIdBean> domestic;
    @ColumnInfo
    @NonNull2
    private List<GetStickersIdBean> foreign;

    /**
     * Lists are stored as given, so edits the caller makes after construction show through
     * getDomestic and getForeign.
     */
    public LocalStickerIdBean(@NonNull2 List<GetStickersIdBean> domestic, @NonNull2 List<GetStickersIdBean> foreign) {
        this.domestic = domestic;
        this.foreign = foreign;
    }

    @NonNull2
    public final List<GetStickersIdBean> getDomestic() {
        return this.domestic;
    }

    @NonNull2
    public final List<GetStickersIdBean> getForeign() {
        return this.foreign;
    }

    public final void setDomestic(@NonNull2 List<GetStickersIdBean> list) {
        this.domestic = list;
    }

    public final void setForeign(@NonNull2 List<GetStickersIdBean> list) {
        this.foreign = list;
    }
}
