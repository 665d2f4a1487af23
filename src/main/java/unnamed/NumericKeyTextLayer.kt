package unnamed

class NumericKeyTextLayer
    (
    key: String
) : CutoutResult(key) {
    override suspend fun render(renderer: CutoutRenderer) {
        // 记录当前透明度，应用键中的数值后以旧值更新键
        val intValue = renderer.imageAlpha.toString()
        // A null or non-numeric key falls back to 255; the alpha read before this call goes to
        // updateKey.
        renderer.setAlphaAndNotify(key?.toIntOrNull() ?: 255)
        updateKey(intValue)
    }

    companion object {
        fun create(renderer: CutoutRenderer): NumericKeyTextLayer {
            return NumericKeyTextLayer(renderer.imageAlpha.toString())
        }
    }
}
