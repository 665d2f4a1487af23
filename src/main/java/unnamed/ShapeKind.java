package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ShapeKind {
    @NonNull2
    String RECT = "rect";
    @NonNull2
    String CIRCLE = "circle";
    @NonNull2
    String TRAPEZOID = "trapezoid";
    @NonNull2
    String TRIANGLE = "triangle";
    @NonNull2
    String IRREGULAR = "irregular";
    @NonNull2
    Companion COMPANION = Companion.INSTANCE;

    final class Companion {
        @NonNull2
        public static final String RECT = "rect";
        @NonNull2
        public static final String CIRCLE = "circle";
        @NonNull2
        public static final String TRAPEZOID = "trapezoid";
        @NonNull2
        public static final String TRIANGLE = "triangle";
        @NonNull2
        public static final String IRREGULAR = "irregular";
        public static final Companion INSTANCE = new Companion();
    }
}
