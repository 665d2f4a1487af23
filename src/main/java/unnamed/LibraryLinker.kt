package unnamed

import android.content.Context

/** Loads a native library of the app by its short name (e.g. "PaddleLiteOCR" for libPaddleLiteOCR.so). */
object LibraryLinker {
    @JvmStatic
    fun loadLibrary(context: Context, name: String) {
        System.loadLibrary(name)
    }
}
