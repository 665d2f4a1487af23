/*
 * Source-retention annotation naming the sort directions ASCENDING 1, DESCENDING -1 and UNSET 0.
 * SortOrderHelper holds the constants and combine, which merges an outer and an inner direction.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

import org.jetbrains.annotations.NotNull;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface SortOrder {

    public int ASCENDING = SortOrderHelper.ASCENDING;
    public int DESCENDING = SortOrderHelper.DESCENDING;
    public int UNSET = SortOrderHelper.UNSET;

    @NotNull
    public SortOrderHelper helper = SortOrderHelper.INSTANCE;

    final class SortOrderHelper {

        public static final int ASCENDING = 1;
        public static final int DESCENDING = -1;
        public static final int UNSET = 0;

        public static final SortOrderHelper INSTANCE = new SortOrderHelper();

        /**
         * outer 0 yields inner and outer -1 yields -1 whatever inner is; any other outer yields
         * inner, with 0 turned into 1. Examples: combine(1, 0) = 1, combine(1, -1) = -1,
         * combine(-1, 1) = -1, combine(0, 0) = 0.
         */
        public final int combine(int outer, int inner) {
            if (outer == 0) {
                return inner;
            }

            if (outer == -1) {
                return -1;
            }

            if (inner == 0) {
                return 1;
            } else {
                return inner;
            }
        }
    }
}
