package unnamed

import android.content.Context
import android.graphics.Bitmap

/**
 * A recorded step without parameters: it keeps its place in ImageFixDelegate's operation list and
 * leaves the bitmap as it is when the list is replayed.
 */
class NoParamOperation : PhotoOperation {
    override val name: String
        get() = "NoParamOperation"

    override suspend fun process(context: Context, bitmap: Bitmap): Bitmap = bitmap
}
