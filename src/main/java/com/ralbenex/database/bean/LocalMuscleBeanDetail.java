/*
 * Holds ten lists of MuscleBean, named muscleM1 to muscleM5 and muscleF1 to muscleF5, in a Room
 * entity whose fields are each marked @ColumnInfo. The constructor sets all ten lists, the getters
 * read them and the setters replace them one at a time. No method reads or combines more than one
 * field, so the ten lists stay independent of each other.
 */
package com.ralbenex.database.bean;

import androidx.annotation.Keep;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import java.util.List;

import unnamed.NonNull2;

/**
 * Instances are mutable. Each setter swaps one list reference, so code that kept an earlier getter
 * result still holds the old list after a set call.
 */
@Keep
@StabilityInferred(parameters = 0)
@Entity
public final class LocalMuscleBeanDetail {
    public static final int $stable = 8;
    @ColumnInfo
    @NonNull2
    private List<MuscleBean> muscleM1;
    @ColumnInfo
    @NonNull2
    private List<MuscleBean> muscleM2;
    @ColumnInfo
    @NonNull2
    private List<MuscleBean> muscleM3;
    @ColumnInfo
    @NonNull2
    private List<MuscleBean> muscleM4;
    @ColumnInfo
    @NonNull2
    private List<MuscleBean> muscleM5;
    @ColumnInfo
    @NonNull2
    private List<MuscleBean> muscleF1;
    @ColumnInfo
    @NonNull2
    private List<MuscleBean> muscleF2;
    @ColumnInfo
    @NonNull2
    private List<MuscleBean> muscleF3;
    @ColumnInfo
    @NonNull2
    private List<MuscleBean> muscleF4;
    @ColumnInfo
    @NonNull2
    private List<MuscleBean> muscleF5;

    /**
     * Assigns the ten arguments in their declared order and stores each list reference as given.
     * Later changes the caller makes to a passed list show through the matching getter.
     */
    public LocalMuscleBeanDetail(@NonNull2 List<MuscleBean> muscleM1, @NonNull2 List<MuscleBean> muscleM2, @NonNull2 List<MuscleBean> muscleM3, @NonNull2 List<MuscleBean> muscleM4, @NonNull2 List<MuscleBean> muscleM5, @NonNull2 List<MuscleBean> muscleF1, @NonNull2 List<MuscleBean> muscleF2, @NonNull2 List<MuscleBean> muscleF3, @NonNull2 List<MuscleBean> muscleF4, @NonNull2 List<MuscleBean> muscleF5) {
        this.muscleM1 = muscleM1;
        this.muscleM2 = muscleM2;
        this.muscleM3 = muscleM3;
        this.muscleM4 = muscleM4;
        this.muscleM5 = muscleM5;
        this.muscleF1 = muscleF1;
        this.muscleF2 = muscleF2;
        this.muscleF3 = muscleF3;
        this.muscleF4 = muscleF4;
        this.muscleF5 = muscleF5;
    }

    /**
     * Each getter returns the stored list itself, so adding to or removing from the result changes
     * the data this object holds.
     */
    @NonNull2
    public final List<MuscleBean> getMuscleF1() {
        return this.muscleF1;
    }

    @NonNull2
    public final List<MuscleBean> getMuscleF2() {
        return this.muscleF2;
    }

    @NonNull2
    public final List<MuscleBean> getMuscleF3() {
        return this.muscleF3;
    }

    @NonNull2
    public final List<MuscleBean> getMuscleF4() {
        return this.muscleF4;
    }

    @NonNull2
    public final List<MuscleBean> getMuscleF5() {
        return this.muscleF5;
    }

    @NonNull2
    public final List<MuscleBean> getMuscleM1() {
        return this.muscleM1;
    }

    @NonNull2
    public final List<MuscleBean> getMuscleM2() {
        return this.muscleM2;
    }

    @NonNull2
    public final List<MuscleBean> getMuscleM3() {
        return this.muscleM3;
    }

    @NonNull2
    public final List<MuscleBean> getMuscleM4() {
        return this.muscleM4;
    }

    @NonNull2
    public final List<MuscleBean> getMuscleM5() {
        return this.muscleM5;
    }

    public final void setMuscleF1(@NonNull2 List<MuscleBean> list) {
        this.muscleF1 = list;
    }

    public final void setMuscleF2(@NonNull2 List<MuscleBean> list) {
        this.muscleF2 = list;
    }

    public final void setMuscleF3(@NonNull2 List<MuscleBean> list) {
        this.muscleF3 = list;
    }

    public final void setMuscleF4(@NonNull2 List<MuscleBean> list) {
        this.muscleF4 = list;
    }

    public final void setMuscleF5(@NonNull2 List<MuscleBean> list) {
        this.muscleF5 = list;
    }

    public final void setMuscleM1(@NonNull2 List<MuscleBean> list) {
        this.muscleM1 = list;
    }

    public final void setMuscleM2(@NonNull2 List<MuscleBean> list) {
        this.muscleM2 = list;
    }

    public final void setMuscleM3(@NonNull2 List<MuscleBean> list) {
        this.muscleM3 = list;
    }

    public final void setMuscleM4(@NonNull2 List<MuscleBean> list) {
        this.muscleM4 = list;
    }

    public final void setMuscleM5(@NonNull2 List<MuscleBean> list) {
        this.muscleM5 = list;
    }
}
