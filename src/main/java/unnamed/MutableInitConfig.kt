package unnamed

data class MutableInitConfig(
    var isDebug: Boolean,
    var appId: String,
    var clientId: String,
    override var channel: String,
) : ChannelInfo {

    /**
     * isEnabled maps to isDebug, versionName to appId, and flavor to clientId.
     */
    constructor(config: ChannelInfo) : this(
        config.isEnabled,
        config.versionName,
        config.flavor,
        config.channel,
    )

    /**
     * This has no backing field of its own. Reads and writes go to isDebug, and the same holds for
     * versionName and flavor below.
     */
    override var isEnabled: Boolean
        get() = isDebug
        set(value) {
            isDebug = value
        }

    override var versionName: String
        get() = appId
        set(value) {
            appId = value
        }

    override var flavor: String
        get() = clientId
        set(value) {
            clientId = value
        }

    /**
     * [MutableInitConfig] -> [ImmutableInitConfig]
     */
    fun toInitConfig(): ImmutableInitConfig =
        ImmutableInitConfig(isEnabled, versionName, flavor, channel)

    override fun toString(): String {
        return "MutableInitConfigInterface(isDebug=$isDebug, app_id=$appId, clientId=$clientId, channel=$channel)"
    }


}
