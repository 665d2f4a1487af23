package unnamed

import com.ralbenex.telsatec.configuration.RemoteConfigItem

/**
 * A handler for remote switch entries: it names the switch keys it takes and applies the item
 * found under each of them.
 */
interface ConfigValueApplier {
    val switchKeys: Array<String>

    /** Applies [item] found under [key]; false when the key is not handled or its value unusable. */
    suspend fun applyRemoteConfig(key: String, item: RemoteConfigItem): Boolean
}
