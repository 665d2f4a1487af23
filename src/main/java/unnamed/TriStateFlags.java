/*
 * Source-only annotation listing three int states, unset -1, off 0 and on 1, which the nested
 * TriStateValues class mirrors as UNSET, OFF and ON.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * 三态取值：-1、0、1
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface TriStateFlags {
    /**
     * 未知
     */
    int unsetState = -1;

    /**
     * 关闭
     */
    int offState = 0;

    /**
     * 开启
     */
    int onState = 1;

    /**
     * 常量值定义
     */
    @NonNull
    TriStateValues stateValues = TriStateValues.INSTANCE;

    /**
     * Each constant copies the annotation's matching field, so the two sets cannot drift apart;
     * INSTANCE only gives stateValues an object to point at.
     */
    static final class TriStateValues {

        /**
         * 未知
         */
        public static final int UNSET = unsetState;

        /**
         * 关闭
         */
        public static final int OFF = offState;

        /**
         * 开启
         */
        public static final int ON = onState;

        public static final TriStateValues INSTANCE = new TriStateValues();
    }
}
