package unnamed

import androidx.activity.result.ActivityResult

/**
 * The gallery request that [MediaPicker] starts from: the launcher to open the gallery with and
 * the media types it may show. The result contracts copy their options from it.
 */
class PermissionRequest(
    launcher: ActivityLauncher,
    vararg types: MediaType2,
) : AlbumBuilder<PermissionRequest>(launcher) {

    init {
        mediaTypes = arrayOf(*types)
    }

    override fun self(): PermissionRequest = this

    /**
     * A plain request has no result listener; the contracts built from it consume the result.
     */
    override fun onResult(activityResult: ActivityResult) = Unit

    /** A request that returns every picked file. */
    fun multiple(): MediaPickerContract = MediaPickerContract(this)

    /** A request that returns the one picked file. */
    fun single(): SingleMediaResultContract = SingleMediaResultContract(this)
}
