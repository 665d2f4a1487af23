/*
 * Two gradient kinds; getEntries builds and returns a new array on each call.
 */
package unnamed;

public
enum GradientType2 {
    LINEAR,
    RADIAL;

    
    public static GradientType2[] getEntries() {
        return new GradientType2[]{LINEAR, RADIAL};
    }
}
