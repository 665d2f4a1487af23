/*
 * Enum whose single constant carries the level value 19.
 */
package unnamed;

public enum MergePathsLevel {
    MergePathsApi19(19)
    ;
    
    public final int level;

    MergePathsLevel(int level) {
        this.level = level;
    }
}
