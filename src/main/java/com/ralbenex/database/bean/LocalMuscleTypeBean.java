/*
 * Pairs two lists of MaterialTypeBean, named domestic and foreign, in a Room entity whose
 * constructor sets both and whose getters and setters each touch one field.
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
public final class LocalMuscleTypeBean {
    public static final int $stable = 8;
    @ColumnInfo
    @NonNull2
    private List<MaterialTypeBean> domestic;
    @ColumnInfo
    @NonNull2
    private List<MaterialTypeBean> foreign;

    /**
     * Stores both list references as given, so the caller and this object share the same lists.
     * The getters also hand back the stored lists themselves, not copies.
     */
    public LocalMuscleTypeBean(@NonNull2 List<MaterialTypeBean> domestic, @NonNull2 List<MaterialTypeBean> foreign) {
        this.domestic = domestic;
        this.foreign = foreign;
    }

    @NonNull2
    public final List<MaterialTypeBean> getDomestic() {
        return this.domestic;
    }

    @NonNull2
    public final List<MaterialTypeBean> getForeign() {
        return this.foreign;
    }

    public final void setDomestic(@NonNull2 List<MaterialTypeBean> list) {
        this.domestic = list;
    }

    public final void setForeign(@NonNull2 List<MaterialTypeBean> list) {
        this.foreign = list;
    }
}
