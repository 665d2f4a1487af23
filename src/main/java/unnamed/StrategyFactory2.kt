package unnamed

/**
 * In force while the chosen export quality is above [maxQuality]. Reads the provider's current
 * parameter on every call.
 */
class StrategyFactory2(private val maxQuality: Int, private val provider: ParameterProvider) : StrategyProvider {
    override fun isActive(): Boolean = provider.parameter().quality > maxQuality
}
