/*
 * Defines option constants and builder helpers. Each constant wraps a default in c96.c:
 * parallelism 4, priority pz5.c, enabled true and percent 1.0. The setters store a value through
 * builder.y().b and return the same builder for chaining. The readers pass options.m().h() and the
 * constant to d96.c and unbox the result. withMaxParallelism and withPercent check their argument
 * before storing it.
 */
package unnamed;

public final class ExecutionOptions {
    @NonNull2
    public static final c96.c<Integer> MAX_PARALLELISM = new c96.c<>(4);
    @NonNull2
    public static final c96.c<pz5> PRIORITY = new c96.c<>(pz5.c);
    @NonNull2
    public static final c96.c<Boolean> ENABLE_FLAG = new c96.c<>(Boolean.TRUE);
    @NonNull2
    public static final c96.c<Double> PERCENT = new c96.c<>(1.0);

    @NonNull2
    public static final d89.a withPriority(@NonNull2 d89.a builder, @NonNull2 pz5 priority) {
        builder.y().b(PRIORITY, priority);
        return builder;
    }

    @NonNull2
    public static final d89.a withMaxParallelism(@NonNull2 d89.a builder, int maxParallelism) {
        // Zero or negative values go to Preconditions3.fail and are not stored; null is returned
        // if fail returns.
        if (maxParallelism <= 0) {
            Preconditions3.fail("maxParallelism must be > 0.");
            return null;
        } else {
            builder.y().b(MAX_PARALLELISM, maxParallelism);
            return builder;
        }
    }

    @NonNull2
    public static final pz5 getPriority(@NonNull2 xre.a options) {
        return d96.c(options.m().h(), PRIORITY);
    }

    public static final int getMaxParallelism(@NonNull2 xre.a options) {
        return d96.c(options.m().h(), MAX_PARALLELISM).intValue();
    }

    public static final boolean isEnabled(@NonNull2 xre.a options) {
        return d96.c(options.m().h(), ENABLE_FLAG).booleanValue();
    }

    public static final double getPercent(@NonNull2 xre.a options) {
        return d96.c(options.m().h(), PERCENT).doubleValue();
    }

    @NonNull2
    public static final d89.a withEnabled(@NonNull2 d89.a builder, boolean enabled) {
        builder.y().b(ENABLE_FLAG, enabled);
        return builder;
    }

    @NonNull2
    @Guarded
    public static final d89.a withPercent(@NonNull2 d89.a builder, double percent) {
        // Both ends are allowed, so 0.0 and 1.0 pass while 1.5, -0.1 and NaN fail. NaN fails both
        // comparisons.
        if (0.0D <= percent && percent <= 1.0D) {
            builder.y().b(PERCENT, percent);
            return builder;
        } else {
            Preconditions3.fail("percent must be in the range [0.0, 1.0].");
            return null;
        }
    }
}
