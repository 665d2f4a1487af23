/*
 * Holds two lists of GetBackgroundIdBean, one under domestic and one under foreign. Plain getters
 * and setters read and replace each whole list.
 */
package com.ralbenex.database.bean;

import androidx.annotation.Keep;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.room.ColumnInfo;

import java.util.List;

import unnamed.NonNull2;

@Keep
@StabilityInferred(
        parameters = 0
)
public final class LocalIEBGBean {
    public static final int $stable = 8;
    @ColumnInfo
    @NonNull2
    private List<GetBackgroundIdBean> domestic;
    @ColumnInfo
    @NonNull2
    private List<GetBackgroundIdBean> foreign;

    /**
     * Stores the caller's lists by reference, so later changes to either list show through the
     * getters.
     */
    public LocalIEBGBean(@NonNull2 List<GetBackgroundIdBean> domestic, @NonNull2 List<GetBackgroundIdBean> foreign) {
        super();
        this.domestic = domestic;
        this.foreign = foreign;
    }

    @NonNull2
    public final List<GetBackgroundIdBean> getDomestic() {
        return this.domestic;
    }

    /**
     * Replaces the list outright; it does not merge the new list with the old one.
     */
    public final void setDomestic(@NonNull2 List<GetBackgroundIdBean> domestic) {
        this.domestic = domestic;
    }

    @NonNull2
    public final List<GetBackgroundIdBean> getForeign() {
        return this.foreign;
    }

    public final void setForeign(@NonNull2 List<GetBackgroundIdBean> foreign) {
        this.foreign = foreign;
    }
}
