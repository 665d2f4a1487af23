package unnamed;

import kotlin.jvm.functions.Function0;

public final class IntValueKt {
    public static final Dimension2 toIntValue(int i) {
        return new Dimension2.Fixed(i);
    }

    /**
     * Fixed yields its pixels. Any other Dimension2 invokes function0, so the default is
     * only computed when needed.
     */
    public static final int resolveOrDefault(@NonNull2 Dimension2 dimension2, @NonNull2 Function0<Integer> function0) {

        if (dimension2 instanceof Dimension2.Fixed) {
            return ((Dimension2.Fixed) dimension2).pixels();
        } else {
            return function0.invoke().intValue();
        }

    }
}
