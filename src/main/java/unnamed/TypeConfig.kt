package unnamed

/**
 * The watermark unlock strategy in force (2: free uses, see FreeTimesWatermarkUnlockStrategy).
 */
object TypeConfig {
    fun getType(): Int = EffectSettings.watermarkStrategyType
}
