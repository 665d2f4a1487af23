/*
 * Interpolation strategy with three operations: map three floats to an index, scale a value for a
 * given index, and blend two floats for a given index. The Companion exposes two shared
 * implementations, first and second, as both fields and getters.
 */
package unnamed;

public interface Interpolator4 {
   @NonNull2
   Interpolator4.Companion COMPANION = Interpolator4.Companion.INSTANCE;

   int interpolateToIndex(float first, float second, float third);

   float scale(int index, float value);

   float interpolate(float first, float second, int index);

   public static final class Companion {
      public static final Interpolator4.Companion INSTANCE = new Interpolator4.Companion();
      @NonNull2
      public static final Interpolator4 first = FirstInterpolator.INSTANCE;
      @NonNull2
      public static final Interpolator4 second = SecondInterpolator.INSTANCE;

      @NonNull2
      public final Interpolator4 getFirst() {
         return first;
      }

      @NonNull2
      public final Interpolator4 getSecond() {
         return second;
      }
   }
}
