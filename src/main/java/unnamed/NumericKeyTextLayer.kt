package unnamed

class NumericKeyTextLayer
    (
    key: String
) : CutoutResult(key) {
    override suspend fun load(renderer: CutoutRenderer) {
        // 记录当前透明度，应用键中的数值后以旧值更新键
        val intValue = renderer.getAlphaValue().toString()
        // A null or non-numeric key falls back to 255; the alpha read before this call goes to
        // remove, which keeps it as the key.
        renderer.setAlphaAndNotify(key?.toIntOrNull() ?: 255)
        remove(intValue)
    }

    companion object {
        fun create(renderer: CutoutRenderer): NumericKeyTextLayer {
            return NumericKeyTextLayer(renderer.getAlphaValue().toString())
        }
    }
}
