package unnamed

import android.content.Intent
import androidx.core.content.IntentCompat
import com.ralbenex.album.datasource.bean.MediaFile

/**
 * The gallery request that returns one picked file. The gallery's default choice mode already
 * returns on the first pick, so no mode is written.
 */
class SingleMediaResultContract(builder: AlbumBuilder<*>) :
    ActivityResultRequest<SingleMediaResultContract, MediaFile>(builder) {

    override fun self(): SingleMediaResultContract = this

    /** The file under KEY_RESULT_SINGLE; a missing extra counts as a cancel. */
    override fun parseResult(intent: Intent): MediaFile? =
        IntentCompat.getParcelableExtra(intent, MediaPicker.RESULT_SINGLE_KEY, MediaFile::class.java)
}
