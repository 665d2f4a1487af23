/*
 * Groups two LocalPuzzleTextureBeanDetail objects under domestic and foreign, so each side carries
 * its own texture and graffiti lists. The constructor sets both sides, and each getter or setter
 * reads or swaps one side.
 */
package com.ralbenex.database.bean;

import androidx.annotation.Keep;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import unnamed.NonNull2;

@Keep
@StabilityInferred(parameters = 0)
@Entity
public final class LocalPuzzleTextureBean {
    public static final int $stable = 8;
    @ColumnInfo
    @NonNull2
    private LocalPuzzleTextureBeanDetail domestic;
    @ColumnInfo
    @NonNull2
    private LocalPuzzleTextureBeanDetail foreign;

    /**
     * Keeps the detail objects by reference, so a change made through
     * getDomestic().setTexture(...) is seen by every holder of this bean.
     */
    public LocalPuzzleTextureBean(@NonNull2 LocalPuzzleTextureBeanDetail domestic, @NonNull2 LocalPuzzleTextureBeanDetail foreign) {
        this.domestic = domestic;
        this.foreign = foreign;
    }

    @NonNull2
    public final LocalPuzzleTextureBeanDetail getDomestic() {
        return this.domestic;
    }

    @NonNull2
    public final LocalPuzzleTextureBeanDetail getForeign() {
        return this.foreign;
    }

    public final void setDomestic(@NonNull2 LocalPuzzleTextureBeanDetail localPuzzleTextureBeanDetail) {
        this.domestic = localPuzzleTextureBeanDetail;
    }

    public final void setForeign(@NonNull2 LocalPuzzleTextureBeanDetail localPuzzleTextureBeanDetail) {
        this.foreign = localPuzzleTextureBeanDetail;
    }
}
