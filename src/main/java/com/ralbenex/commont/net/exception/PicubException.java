/*
 * Checked exception that carries an int state alongside the usual message and cause. Each
 * constructor passes its message and cause to Exception and then stores the state. The state can
 * be changed later through the setter and is added to toString. The nested StateCode annotation
 * holds the allowed constants, though nothing checks the value at runtime.
 */
package com.ralbenex.commont.net.exception;

import androidx.compose.runtime.internal.StabilityInferred;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class PicubException extends Exception {
    public static final int $stable = 8;

    /**
     * Holds any int; the annotation only marks which constants are intended, so UNSET (-1) and
     * IDLE (0) are not enforced.
     */
    @StateCode
    public int state;

    public final int getState() {
        return state;
    }
    public final void setState(@StateCode int i) {
        state = i;
    }

    @Override
    @NonNull2
    public String toString() {
        // Adds the code after the default text, for example a LOADING failure yields the class
        // name, message, then two spaces and "state = 1".
        return super.toString() + "  state = " + state;
    }

    public PicubException(@StateCode int state) {
        super();
        this.state = state;
    }

    public PicubException(@StateCode int state, @NonNull2 Throwable cause) {
        super(cause);
        this.state = state;
    }

    public PicubException(@StateCode int state, @Nullable String message) {
        super(message);
        this.state = state;
    }

    public PicubException(@StateCode int state, @Nullable String message, @NonNull2 Throwable cause) {
        super(message, cause);
        this.state = state;
    }

    /**
     * Exists only in source, so it guides tooling and readers but is dropped from the compiled
     * class.
     */
    @Retention(RetentionPolicy.SOURCE)
    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    public @interface StateCode {
        /**
         * Each alias copies its value from the nested holder, so the holder is the single place
         * the numbers are defined.
         */
        int UNSET = StateCodeValues.UNSET_VALUE;
        int IDLE = StateCodeValues.IDLE_VALUE;
        int LOADING = StateCodeValues.LOADING_VALUE;
        int SUCCESS = StateCodeValues.SUCCESS_VALUE;
        int FAILURE = StateCodeValues.FAILURE_VALUE;
        int CANCELLED = StateCodeValues.CANCELLED_VALUE;

        /**
         * Refers to the singleton holder instance; it carries no state beyond the static
         * constants.
         */
        @NonNull2 StateCodeValues DEFAULT = StateCodeValues.INSTANCE;

        final class StateCodeValues {
            public static final int UNSET_VALUE = -1;
            public static final int IDLE_VALUE = 0;
            public static final int LOADING_VALUE = 1;
            public static final int SUCCESS_VALUE = 2;
            public static final int FAILURE_VALUE = 3;
            public static final int CANCELLED_VALUE = 4;

            public static final StateCodeValues INSTANCE = new StateCodeValues();
        }
    }
}
