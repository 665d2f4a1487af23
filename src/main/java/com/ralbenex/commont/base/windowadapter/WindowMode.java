/*
 * Source-only int annotation for window mode values off 0, on 1 and unset -1, with the same
 * constants repeated on the Mode companion singleton.
 */
package com.ralbenex.commont.base.windowadapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

import unnamed.NonNull2;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface WindowMode {
    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 1;
    public static final int MODE_UNSET = -1;
    @NonNull2
    Mode Companion = Mode.INSTANCE;

    public static final class Mode {
        public static final int MODE_OFF = 0;
        public static final int MODE_ON = 1;
        public static final int MODE_UNSET = -1;
        public static final Mode INSTANCE = new Mode();

        public final boolean getWPA(int $this$WPA) {
            // Only MODE_ON counts; MODE_OFF, MODE_UNSET and any other value give false.
            return $this$WPA == 1;
        }
    }
}
