/*
 * Groups MaskTypeBean lists under domestic and foreign and is annotated as a Room entity. Its
 * getters return the stored lists, and its setters swap in whole new lists.
 */
package com.ralbenex.database.bean;

import androidx.annotation.Keep;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import java.util.List;

import unnamed.NonNull2;

/**
 * @Description: 本地遮罩分类数据
 */
@Keep
@StabilityInferred(
        parameters = 0
)
@Entity
public final class LocalMaskTypeBean {
    public static final int $stable = 8;
    @ColumnInfo
    @NonNull2
    private List<MaskTypeBean> domestic;
    @ColumnInfo
    @NonNull2
    private List<MaskTypeBean> foreign;

    /**
     * Both lists are kept by reference; a caller that later adds to either list changes what the
     * getters return.
     */
    public LocalMaskTypeBean(@NonNull2 List<MaskTypeBean> domestic, @NonNull2 List<MaskTypeBean> foreign) {
        super();
        this.domestic = domestic;
        this.foreign = foreign;
    }

    @NonNull2
    public final List<MaskTypeBean> getDomestic() {
        return this.domestic;
    }

    public final void setDomestic(@NonNull2 List<MaskTypeBean> domestic) {
        this.domestic = domestic;
    }

    @NonNull2
    public final List<MaskTypeBean> getForeign() {
        return this.foreign;
    }

    /**
     * Replaces the whole foreign list; the previous list object is no longer held here.
     */
    public final void setForeign(@NonNull2
                                 List<MaskTypeBean> foreign) {
        this.foreign = foreign;
    }
}
