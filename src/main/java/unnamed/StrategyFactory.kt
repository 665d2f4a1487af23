package unnamed

/**
 * In force while the chosen export format is HEIF, the one format past JPEG and PNG (PNG is the
 * format FormatSetting preselects for a transparent image, so it stays free). Reads the provider's
 * current parameter on every call.
 */
class StrategyFactory(private val provider: ParameterProvider) : StrategyProvider {
    override fun isActive(): Boolean = provider.parameter().format == "heif"
}
