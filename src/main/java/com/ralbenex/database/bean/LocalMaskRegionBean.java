/*
 * Pairs two LocalMaskBean maps, domestic and foreign, and only stores and returns them through
 * getters and setters.
 */
package com.ralbenex.database.bean;

import androidx.annotation.Keep;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.room.ColumnInfo;

import unnamed.NonNull2;

/**
 * @Description: 本地数据，分国内国外的
 */
@Keep
@StabilityInferred(
        parameters = 0
)
public final class LocalMaskRegionBean {
    public static final int $stable = 8;
    @ColumnInfo
    @NonNull2
    private LocalMaskBean domestic;
    @ColumnInfo
    @NonNull2
    private LocalMaskBean foreign;

    /**
     * Keeps the maps it is given rather than copies, so entries added through getDomestic() or
     * getForeign() change the maps the caller passed in.
     */
    public LocalMaskRegionBean(@NonNull2 LocalMaskBean domestic, @NonNull2 LocalMaskBean foreign) {
        super();
        this.domestic = domestic;
        this.foreign = foreign;
    }

    @NonNull2
    public final LocalMaskBean getDomestic() {
        return this.domestic;
    }

    public final void setDomestic(@NonNull2 LocalMaskBean domestic) {
        this.domestic = domestic;
    }

    @NonNull2
    public final LocalMaskBean getForeign() {
        return this.foreign;
    }

    public final void setForeign(@NonNull2 LocalMaskBean foreign) {
        this.foreign = foreign;
    }
}
