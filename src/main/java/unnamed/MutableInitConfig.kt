package unnamed

data class MutableInitConfig(
    var isDebug: Boolean,
    var appId: String,
    var clientId: String,
    private var channel: String,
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
     * This has no backing field of its own. It reads isDebug, and the same holds for
     * versionName and flavor below.
     */
    override fun isEnabled(): Boolean = isDebug

    override fun getVersionName(): String = appId

    override fun getFlavor(): String = clientId

    override fun getChannel(): String = channel

    fun setChannel(channel: String) {
        this.channel = channel
    }

    /**
     * [MutableInitConfig] -> [ImmutableInitConfig]
     */
    fun toInitConfig(): ImmutableInitConfig =
        ImmutableInitConfig(isDebug, appId, clientId, channel)

    override fun toString(): String {
        return "MutableInitConfigInterface(isDebug=$isDebug, app_id=$appId, clientId=$clientId, channel=$channel)"
    }


}
