/*
 * Holds per-point x,y deltas with one confidence per point and an int strength. The constructor
 * copies both arrays and derives the point count from the delta length. It then rejects odd
 * lengths, mismatched counts and non-finite or out-of-range values before the object can be used.
 * The strength is stored without any check.
 */
package unnamed;

public final class PointDeltas {

    @NonNull2
    public final float[] confidences;
    public final int strength;

    @NonNull2
    public final float[] localDeltas;
    public final int pointCount;

    public PointDeltas(int strength, @NonNull2 float[] localDeltas, @NonNull2 float[] confidences) {
        try {
            this.strength = strength;
            // Cloning keeps later changes to the caller's arrays from reaching the stored ones.
            float[] localDeltasCopy = localDeltas.clone();
            this.localDeltas = localDeltasCopy;
            float[] confidencesCopy = confidences.clone();
            this.confidences = confidencesCopy;
            // Each point uses two floats, so 6 deltas give 3 points. 7 deltas also give 3, but
            // then fail the even-length check below.
            int length = this.localDeltas.length / 2;
            this.pointCount = length;
            if (!(this.localDeltas.length % 2 == 0)) {
                ArgumentChecks2.fail("localDeltas must contain xy pairs");
                // If fail returns normally, throw null still ends the constructor, with a
                // NullPointerException.
                throw null;
            }
            if (!(this.confidences.length == length)) {
                ErrorThrower.fail("confidence count ", this.confidences.length, " does not match ", length + " points");
                throw null;
            }
            int deltaCount = this.localDeltas.length;
            for (int i = 0; i < deltaCount; i++) {
                // finite check: NaN and infinities fail
                if (!(Math.abs(this.localDeltas[i]) <= Float.MAX_VALUE)) {
                    ArgumentChecks2.fail("localDeltas must be finite");
                    throw null;
                }
            }
            float[] confidenceValues = this.confidences;
            int confidenceCount = confidenceValues.length;
            for (int i2 = 0; i2 < confidenceCount; i2++) {
                float f = confidenceValues[i2];
                // The first test fails for NaN and infinities. The second fails outside 0..1, so
                // 1.5 and -0.1 are rejected while 0 and 1 pass.
                if (!(Math.abs(f) <= Float.MAX_VALUE) || !(0.0f <= f && f <= 1.0f)) {
                    ArgumentChecks2.fail("confidences must be finite values in 0..1");
                    throw null;
                }
            }
        } catch (Throwable t) {
            // Rethrows the original throwable unchanged, so callers see the exact failure from the
            // checks.
            throw sneakyThrow(t);
        }
    }

    @NonNull2
    public final float[] getConfidences() {
        return this.confidences;
    }

    @NonNull2
    public final float[] getLocalDeltas() {
        return this.localDeltas;
    }

    public final int getPointCount() {
        return this.pointCount;
    }

    public final int getStrength() {
        return this.strength;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
