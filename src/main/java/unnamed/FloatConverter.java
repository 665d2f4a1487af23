/*
 * Maps a signed input onto a base of 5000 with separate scales for negative and positive values,
 * and evaluateDelta maps it back.
 */
package unnamed;

public final class FloatConverter implements FloatEvaluator {

  @Override
  public float evaluate(int x, float y) {

    float m0 = y / 100f;
    if (m0 == 0.0f) return 5000f;
    // Example: y = 30 gives 0.3 / 0.00006 + 5000 = 10000, and y = -40 gives -0.4 / 0.0004 + 5000 =
    // 4000. evaluateDelta turns these back into 30 and -40.
    return m0 / (m0 < 0.0f ? 0.0004f : 0.00006f) + 5000f;
  }

  @Override
  public float evaluateDelta(int x, float y) {

    if (y > 5000) return (y - 5000) * 0.00006f * 100f;
    if (y < 5000) return (y - 5000) * 0.0004f * 100f;
    return 0f;
  }

}
