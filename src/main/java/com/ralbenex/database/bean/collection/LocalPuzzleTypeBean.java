/*
 * Pairs two lists of PuzzleTypeBean, the type imported from the parent bean package, under
 * domestic and foreign in a Room entity with one getter and one setter per list.
 */
package com.ralbenex.database.bean.collection;

import androidx.annotation.Keep;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import com.ralbenex.database.bean.PuzzleTypeBean;

import java.util.List;

import unnamed.NonNull2;

@Keep
@StabilityInferred(parameters = 0)
@Entity
public final class LocalPuzzleTypeBean {
    public static final int $stable = 8;
    @ColumnInfo
    @NonNull2
    private List<PuzzleTypeBean> domestic;
    @ColumnInfo
    @NonNull2
    private List<PuzzleTypeBean> foreign;

    /**
     * Stores both references as passed. Neither the constructor nor the setters copy or inspect
     * the lists, so an empty list stays empty and is kept as it is.
     */
    public LocalPuzzleTypeBean(@NonNull2 List<PuzzleTypeBean> domestic, @NonNull2 List<PuzzleTypeBean> foreign) {
        this.domestic = domestic;
        this.foreign = foreign;
    }

    @NonNull2
    public final List<PuzzleTypeBean> getDomestic() {
        return this.domestic;
    }

    @NonNull2
    public final List<PuzzleTypeBean> getForeign() {
        return this.foreign;
    }

    public final void setDomestic(@NonNull2 List<PuzzleTypeBean> list) {
        this.domestic = list;
    }

    public final void setForeign(@NonNull2 List<PuzzleTypeBean> list) {
        this.foreign = list;
    }
}
