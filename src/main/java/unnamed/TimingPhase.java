/*
 * Three timing phases, declared IMMEDIATE, BOUNDARY, END, which fixes their ordinal order.
 */
package unnamed;

public enum TimingPhase {
    IMMEDIATE,
    BOUNDARY,
    END
}
