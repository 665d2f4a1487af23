package unnamed

import android.os.Bundle

/**
 * The parameters every event of a function carries: the page ([getCategory]), where the user is,
 * whether the user is a member, and the device.
 */
interface EventParams {
    fun getActionName(): String

    fun getCategory(): String = getActionName()

    fun putCommonParams(bundle: Bundle): Bundle = source.putBaseParams(bundle)

    fun putUserParams(bundle: Bundle): Bundle = source.putExtraParams(bundle)

    fun putDeviceParams(bundle: Bundle): Bundle = source.putDeviceParams(bundle)

    companion object {
        private val source = object : ActionBundleSource, BundleWriter {}
    }
}
