/*
 * Holds two float arrays, cloned on construction so later writes to the caller's arrays do not
 * show here.
 */
package unnamed;

public final class FloatArrayPair {
    @NonNull
    public final float[] first;
    @NonNull
    public final float[] second;
    
    /**
     * The getters return the stored arrays themselves, so writes through them change this pair.
     */
    @NonNull
    public final float[] getSecond() {
        return this.second;
    }
    
    @NonNull
    public final float[] getFirst() {
        return this.first;
    }
    
    public FloatArrayPair(@NonNull float[] first, @NonNull float[] second) {
        try {
            this.first = first.clone();
            this.second = second.clone();
        } catch (Throwable e) {
            throw e;
        }
    }
}
