package unnamed

import android.os.Bundle

/**
 * The confirm event of a function: sent under [getConfirmKey] with the function's name
 * ([getConfirmText] under [getTitleKey]) and the common, user and device parameters.
 */
interface PhotoEraserConfirmWatcher {
    /** The event name, for the recorder (EventRecorder) of the same object. */
    fun getEventName(): String = getConfirmKey()

    /** The parameter writers of the same object (EventParams). */
    fun putCommonParams(bundle: Bundle): Bundle

    fun putUserParams(bundle: Bundle): Bundle

    fun putDeviceParams(bundle: Bundle): Bundle

    fun getConfirmKey(): String

    fun getConfirmText(): String

    fun getTitleKey(): String

    fun putFunctionParams(bundle: Bundle): Bundle {
        bundle.putString(getTitleKey(), getConfirmText())
        return bundle
    }

    fun putConfirmParams(bundle: Bundle): Bundle {
        putCommonParams(bundle)
        putFunctionParams(bundle)
        putUserParams(bundle)
        putDeviceParams(bundle)
        return bundle
    }
}
