/*
 * Holds the texture and graffiti lists of PuzzleTextureBean that LocalPuzzleTextureBean keeps once
 * for domestic and once for foreign. The constructor takes texture first and graffiti second, so
 * callers must pass the arguments in that order.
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
public final class LocalPuzzleTextureBeanDetail {
    public static final int $stable = 8;
    @ColumnInfo
    @NonNull2
    private List<PuzzleTextureBean> texture;
    @ColumnInfo
    @NonNull2
    private List<PuzzleTextureBean> graffiti;

    /**
     * Both lists are stored by reference; passing the same list twice makes texture and graffiti
     * share one list.
     */
    public LocalPuzzleTextureBeanDetail(@NonNull2 List<PuzzleTextureBean> texture, @NonNull2 List<PuzzleTextureBean> graffiti) {
        this.texture = texture;
        this.graffiti = graffiti;
    }

    @NonNull2
    public final List<PuzzleTextureBean> getGraffiti() {
        return this.graffiti;
    }

    @NonNull2
    public final List<PuzzleTextureBean> getTexture() {
        return this.texture;
    }

    public final void setGraffiti(@NonNull2 List<PuzzleTextureBean> list) {
        this.graffiti = list;
    }

    public final void setTexture(@NonNull2 List<PuzzleTextureBean> list) {
        this.texture = list;
    }
}
