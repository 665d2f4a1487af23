/*
 * Keeps a set of shape name keys as String constants inside an annotation type. The annotation is
 * kept only in source for both Java and Kotlin, so it is absent from class files, but its
 * constants are compile-time values inlined into code that uses them. Every value is its constant
 * name in lowercase, for example CIRCLE_2C is "circle_2c".
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * Both retention annotations say SOURCE, one read by Java tools and one by Kotlin tools, so
 * neither language sees the annotation after compiling.
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ShapeNames {
    /**
     * The circle keys come first: a plain circle, then numbered variants under the codes 3C, 4C
     * and 5D, and finally a half circle.
     */
    @NonNull
    public static final String CIRCLE = "circle";
    @NonNull
    public static final String CIRCLE_2C = "circle_2c";
    @NonNull
    public static final String CIRCLE_3C_1 = "circle_3c_1";
    @NonNull
    public static final String CIRCLE_3C_2 = "circle_3c_2";
    @NonNull
    public static final String CIRCLE_4C_1 = "circle_4c_1";
    @NonNull
    public static final String CIRCLE_4C_2 = "circle_4c_2";
    @NonNull
    public static final String CIRCLE_5D_1 = "circle_5d_1";
    @NonNull
    public static final String CIRCLE_5D_2 = "circle_5d_2";
    @NonNull
    public static final String CIRCLE_5D_3 = "circle_5d_3";
    @NonNull
    public static final String CIRCLE_5D_4 = "circle_5d_4";
    @NonNull
    public static final String CIRCLE_HALF = "circle_half";
    /**
     * Fields are listed alphabetically, which places CONSTANTS among the keys. It is not a key; it
     * holds the single ShapeNameConstants instance.
     */
    @NonNull
    public static final ShapeNameConstants CONSTANTS = ShapeNameConstants.INSTANCE;
    /**
     * The irregular keys come as two variants under code 3G and five each under codes 5C and 5E.
     */
    @NonNull
    public static final String IRREGULAR_3G_1 = "irregular_3g_1";
    @NonNull
    public static final String IRREGULAR_3G_2 = "irregular_3g_2";
    @NonNull
    public static final String IRREGULAR_5C_1 = "irregular_5c_1";
    @NonNull
    public static final String IRREGULAR_5C_2 = "irregular_5c_2";
    @NonNull
    public static final String IRREGULAR_5C_3 = "irregular_5c_3";
    @NonNull
    public static final String IRREGULAR_5C_4 = "irregular_5c_4";
    @NonNull
    public static final String IRREGULAR_5C_5 = "irregular_5c_5";
    @NonNull
    public static final String IRREGULAR_5E_1 = "irregular_5e_1";
    @NonNull
    public static final String IRREGULAR_5E_2 = "irregular_5e_2";
    @NonNull
    public static final String IRREGULAR_5E_3 = "irregular_5e_3";
    @NonNull
    public static final String IRREGULAR_5E_4 = "irregular_5e_4";
    @NonNull
    public static final String IRREGULAR_5E_5 = "irregular_5e_5";
    /**
     * RECT, RECT_4B and RHOMBUS stand alone without numbered variants.
     */
    @NonNull
    public static final String RECT = "rect";
    @NonNull
    public static final String RECT_4B = "rect_4b";
    @NonNull
    public static final String RHOMBUS = "rhombus";
    /**
     * The trapezoid keys come as two variants under code 2D, three under 3E and four under 4F.
     */
    @NonNull
    public static final String TRAPEZOID_2D_1 = "trapezoid_2d_1";
    @NonNull
    public static final String TRAPEZOID_2D_2 = "trapezoid_2d_2";
    @NonNull
    public static final String TRAPEZOID_3E_1 = "trapezoid_3e_1";
    @NonNull
    public static final String TRAPEZOID_3E_2 = "trapezoid_3e_2";
    @NonNull
    public static final String TRAPEZOID_3E_3 = "trapezoid_3e_3";
    @NonNull
    public static final String TRAPEZOID_4F_1 = "trapezoid_4f_1";
    @NonNull
    public static final String TRAPEZOID_4F_2 = "trapezoid_4f_2";
    @NonNull
    public static final String TRAPEZOID_4F_3 = "trapezoid_4f_3";
    @NonNull
    public static final String TRAPEZOID_4F_4 = "trapezoid_4f_4";
    /**
     * The triangle keys include four numbered variants under code 4E, plus four keys named for the
     * bottom, left, right and top sides.
     */
    @NonNull
    public static final String TRIANGLE_4E_1 = "triangle_4e_1";
    @NonNull
    public static final String TRIANGLE_4E_2 = "triangle_4e_2";
    @NonNull
    public static final String TRIANGLE_4E_3 = "triangle_4e_3";
    @NonNull
    public static final String TRIANGLE_4E_4 = "triangle_4e_4";
    @NonNull
    public static final String TRIANGLE_BOTTOM = "triangle_bottom";
    @NonNull
    public static final String TRIANGLE_LEFT = "triangle_left";
    @NonNull
    public static final String TRIANGLE_RIGHT = "triangle_right";
    @NonNull
    public static final String TRIANGLE_TOP = "triangle_top";

    /**
     * Repeats all 43 keys of the enclosing annotation with identical values. A key added to or
     * renamed in one list must be changed in the other as well, or the two sets will differ.
     */
    final class ShapeNameConstants {

        /**
         * The keys are static, so this instance carries no state of its own. It only gives an
         * object through which the same names can be reached, and the annotation's CONSTANTS field
         * points to it.
         */
        public static final ShapeNameConstants INSTANCE = new ShapeNameConstants();
        /**
         * These values must match the annotation's fields one for one. Code using either set
         * compares only the strings, so a mismatch would split one shape into two names.
         */
        @NonNull
        public static final String CIRCLE = "circle";
        @NonNull
        public static final String CIRCLE_2C = "circle_2c";
        @NonNull
        public static final String CIRCLE_3C_1 = "circle_3c_1";
        @NonNull
        public static final String CIRCLE_3C_2 = "circle_3c_2";
        @NonNull
        public static final String CIRCLE_4C_1 = "circle_4c_1";
        @NonNull
        public static final String CIRCLE_4C_2 = "circle_4c_2";
        @NonNull
        public static final String CIRCLE_5D_1 = "circle_5d_1";
        @NonNull
        public static final String CIRCLE_5D_2 = "circle_5d_2";
        @NonNull
        public static final String CIRCLE_5D_3 = "circle_5d_3";
        @NonNull
        public static final String CIRCLE_5D_4 = "circle_5d_4";
        @NonNull
        public static final String CIRCLE_HALF = "circle_half";
        @NonNull
        public static final String IRREGULAR_3G_1 = "irregular_3g_1";
        @NonNull
        public static final String IRREGULAR_3G_2 = "irregular_3g_2";
        @NonNull
        public static final String IRREGULAR_5C_1 = "irregular_5c_1";
        @NonNull
        public static final String IRREGULAR_5C_2 = "irregular_5c_2";
        @NonNull
        public static final String IRREGULAR_5C_3 = "irregular_5c_3";
        @NonNull
        public static final String IRREGULAR_5C_4 = "irregular_5c_4";
        @NonNull
        public static final String IRREGULAR_5C_5 = "irregular_5c_5";
        @NonNull
        public static final String IRREGULAR_5E_1 = "irregular_5e_1";
        @NonNull
        public static final String IRREGULAR_5E_2 = "irregular_5e_2";
        @NonNull
        public static final String IRREGULAR_5E_3 = "irregular_5e_3";
        @NonNull
        public static final String IRREGULAR_5E_4 = "irregular_5e_4";
        @NonNull
        public static final String IRREGULAR_5E_5 = "irregular_5e_5";
        @NonNull
        public static final String RECT = "rect";
        @NonNull
        public static final String RECT_4B = "rect_4b";
        @NonNull
        public static final String RHOMBUS = "rhombus";
        @NonNull
        public static final String TRAPEZOID_2D_1 = "trapezoid_2d_1";
        @NonNull
        public static final String TRAPEZOID_2D_2 = "trapezoid_2d_2";
        @NonNull
        public static final String TRAPEZOID_3E_1 = "trapezoid_3e_1";
        @NonNull
        public static final String TRAPEZOID_3E_2 = "trapezoid_3e_2";
        @NonNull
        public static final String TRAPEZOID_3E_3 = "trapezoid_3e_3";
        @NonNull
        public static final String TRAPEZOID_4F_1 = "trapezoid_4f_1";
        @NonNull
        public static final String TRAPEZOID_4F_2 = "trapezoid_4f_2";
        @NonNull
        public static final String TRAPEZOID_4F_3 = "trapezoid_4f_3";
        @NonNull
        public static final String TRAPEZOID_4F_4 = "trapezoid_4f_4";
        @NonNull
        public static final String TRIANGLE_4E_1 = "triangle_4e_1";
        @NonNull
        public static final String TRIANGLE_4E_2 = "triangle_4e_2";
        @NonNull
        public static final String TRIANGLE_4E_3 = "triangle_4e_3";
        @NonNull
        public static final String TRIANGLE_4E_4 = "triangle_4e_4";
        @NonNull
        public static final String TRIANGLE_BOTTOM = "triangle_bottom";
        @NonNull
        public static final String TRIANGLE_LEFT = "triangle_left";
        @NonNull
        public static final String TRIANGLE_RIGHT = "triangle_right";
        @NonNull
        public static final String TRIANGLE_TOP = "triangle_top";
    }
}
