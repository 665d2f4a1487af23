package unnamed

/**
 * The delete-object page's third mode (route 2, text): like the auto mode it detects regions and
 * lets the user pick outlines, here the text the detection finds.
 */
class TertiaryMode(
    host: EffectStateManager,
    delegate: AutoSelectStrategy.AutoSelectCallbacks,
) : AutoRegionController(host, delegate) {
    override val label = "文字选区"
}
