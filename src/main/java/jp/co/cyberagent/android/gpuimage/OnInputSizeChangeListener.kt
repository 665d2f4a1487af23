package jp.co.cyberagent.android.gpuimage

/** Told the size of the frames that come in, whenever it changes. */
interface OnInputSizeChangeListener {
    fun onInputSizeChanged(width: Int, height: Int)
}
