/*
 * Declares a float mapping keyed by index, with one method for a value and another for its delta.
 */
package unnamed;

public interface FloatEvaluator {
    float evaluate(int index, float value);

    float evaluateDelta(int index, float value);
}
