/*
 * Returns the given processor unchanged, and isEnabled reports false for any input.
 */
package unnamed

class PassThroughHelper {
  fun passThrough(
    index: Int,
    processor: EffectProcessor,
    enabled: Boolean,
  ): EffectProcessor {
    return processor
  }

  companion object {
    fun isEnabled(enabled: Boolean): Boolean {
      return false
    }
  }
}
