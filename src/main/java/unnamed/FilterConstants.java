/*
 * Holds the filter names as string constants in a nested class, with one shared holder instance.
 * FilterConstants itself can't be instantiated, so callers reach the names as static constants or
 * through filterNames. Each value is its field name in lower case, numbered from 1 within its
 * group.
 */
package unnamed;

/**
 * The renderer's filter names, one for each filter icon (demo_icon_NAME). They are the only public
 * fields of FilterNames, so its fields can be listed by reflection.
 */
public final class FilterConstants {
    /**
     * Holds no state, since every field of FilterNames is static; it only gives callers an object
     * to read the names from or to reflect over.
     */
    public static final FilterNames filterNames = new FilterNames();

    /**
     * Private, so the outer class is used only through its static members.
     */
    private FilterConstants() {
    }

    /**
     * Its implicit public constructor is what filterNames calls. Class.getFields returns public
     * fields in no guaranteed order, so reflection alone doesn't fix the order in which these
     * names are listed.
     */
    public static final class FilterNames {
        /**
         * Every value is a literal, so these are compile-time constants that Java copies into
         * calling classes; a changed value reaches them only after they are recompiled. This group
         * runs 1 to 7.
         */
        public static final String BAILIANG1 = "bailiang1";
        public static final String BAILIANG2 = "bailiang2";
        public static final String BAILIANG3 = "bailiang3";
        public static final String BAILIANG4 = "bailiang4";
        public static final String BAILIANG5 = "bailiang5";
        public static final String BAILIANG6 = "bailiang6";
        public static final String BAILIANG7 = "bailiang7";
        /**
         * Group of 8, numbered 1 to 8.
         */
        public static final String FENNEN1 = "fennen1";
        public static final String FENNEN2 = "fennen2";
        public static final String FENNEN3 = "fennen3";
        public static final String FENNEN4 = "fennen4";
        public static final String FENNEN5 = "fennen5";
        public static final String FENNEN6 = "fennen6";
        public static final String FENNEN7 = "fennen7";
        public static final String FENNEN8 = "fennen8";
        /**
         * Group of 11; in plain string sorting the two-digit names sort before the single-digit
         * ones, so gexing10 lands before gexing2.
         */
        public static final String GEXING1 = "gexing1";
        public static final String GEXING2 = "gexing2";
        public static final String GEXING3 = "gexing3";
        public static final String GEXING4 = "gexing4";
        public static final String GEXING5 = "gexing5";
        public static final String GEXING6 = "gexing6";
        public static final String GEXING7 = "gexing7";
        public static final String GEXING8 = "gexing8";
        public static final String GEXING9 = "gexing9";
        public static final String GEXING10 = "gexing10";
        public static final String GEXING11 = "gexing11";
        /**
         * Group of 5.
         */
        public static final String HEIBAI1 = "heibai1";
        public static final String HEIBAI2 = "heibai2";
        public static final String HEIBAI3 = "heibai3";
        public static final String HEIBAI4 = "heibai4";
        public static final String HEIBAI5 = "heibai5";
        /**
         * Group of 11, with the same two-digit numbering as the GEXING group.
         */
        public static final String LENGSEDIAO1 = "lengsediao1";
        public static final String LENGSEDIAO2 = "lengsediao2";
        public static final String LENGSEDIAO3 = "lengsediao3";
        public static final String LENGSEDIAO4 = "lengsediao4";
        public static final String LENGSEDIAO5 = "lengsediao5";
        public static final String LENGSEDIAO6 = "lengsediao6";
        public static final String LENGSEDIAO7 = "lengsediao7";
        public static final String LENGSEDIAO8 = "lengsediao8";
        public static final String LENGSEDIAO9 = "lengsediao9";
        public static final String LENGSEDIAO10 = "lengsediao10";
        public static final String LENGSEDIAO11 = "lengsediao11";
        /**
         * Group of 8.
         */
        public static final String NATURAL1 = "natural1";
        public static final String NATURAL2 = "natural2";
        public static final String NATURAL3 = "natural3";
        public static final String NATURAL4 = "natural4";
        public static final String NATURAL5 = "natural5";
        public static final String NATURAL6 = "natural6";
        public static final String NATURAL7 = "natural7";
        public static final String NATURAL8 = "natural8";
        /**
         * Group of 3, the smallest.
         */
        public static final String NUANSEDIAO1 = "nuansediao1";
        public static final String NUANSEDIAO2 = "nuansediao2";
        public static final String NUANSEDIAO3 = "nuansediao3";
        /**
         * Group of 8.
         */
        public static final String PEACH1 = "peach1";
        public static final String PEACH2 = "peach2";
        public static final String PEACH3 = "peach3";
        public static final String PEACH4 = "peach4";
        public static final String PEACH5 = "peach5";
        public static final String PEACH6 = "peach6";
        public static final String PEACH7 = "peach7";
        public static final String PEACH8 = "peach8";
        /**
         * The only group whose values contain an underscore; they still match the field names in
         * lower case.
         */
        public static final String TEXTURE_GRAY1 = "texture_gray1";
        public static final String TEXTURE_GRAY2 = "texture_gray2";
        public static final String TEXTURE_GRAY3 = "texture_gray3";
        public static final String TEXTURE_GRAY4 = "texture_gray4";
        public static final String TEXTURE_GRAY5 = "texture_gray5";
        public static final String TEXTURE_GRAY6 = "texture_gray6";
        public static final String TEXTURE_GRAY7 = "texture_gray7";
        public static final String TEXTURE_GRAY8 = "texture_gray8";
        /**
         * Group of 6, the last; 75 names in all.
         */
        public static final String XIAOQINGXIN1 = "xiaoqingxin1";
        public static final String XIAOQINGXIN2 = "xiaoqingxin2";
        public static final String XIAOQINGXIN3 = "xiaoqingxin3";
        public static final String XIAOQINGXIN4 = "xiaoqingxin4";
        public static final String XIAOQINGXIN5 = "xiaoqingxin5";
        public static final String XIAOQINGXIN6 = "xiaoqingxin6";
    }
}
