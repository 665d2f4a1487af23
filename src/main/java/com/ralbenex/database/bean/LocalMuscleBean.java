/*
 * Holds two LocalMuscleBeanDetail values, domestic and foreign, and is annotated as a Room entity.
 * It only stores them and hands them back through getters and setters.
 */
package com.ralbenex.database.bean;

import androidx.annotation.Keep;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import unnamed.NonNull2;

/**
 * @Description: 本地数据
 */
@Keep
@StabilityInferred(
        parameters = 0
)
@Entity
public final class LocalMuscleBean {
    public static final int $stable = 8;
    @ColumnInfo
    @NonNull2
    private LocalMuscleBeanDetail domestic;
    @ColumnInfo
    @NonNull2
    private LocalMuscleBeanDetail foreign;

    /**
     * Keeps the two objects it is given by reference, so changes made to them elsewhere show
     * through the getters.
     */
    public LocalMuscleBean(@NonNull2 LocalMuscleBeanDetail domestic, @NonNull2 LocalMuscleBeanDetail foreign) {
        super();
        this.domestic = domestic;
        this.foreign = foreign;
    }

    @NonNull2
    public final LocalMuscleBeanDetail getDomestic() {
        return this.domestic;
    }

    /**
     * Replaces the domestic value; the foreign value is unaffected.
     */
    public final void setDomestic(@NonNull2 LocalMuscleBeanDetail domestic) {
        this.domestic = domestic;
    }

    @NonNull2
    public final LocalMuscleBeanDetail getForeign() {
        return this.foreign;
    }

    public final void setForeign(@NonNull2 LocalMuscleBeanDetail foreign) {
        this.foreign = foreign;
    }
}
