package unnamed

/**
 * A face-adjustment undo step: the values of one parameter before a change. Loading or putting it
 * hands them to the face state ([ImageTransform.apply]) and keeps the values they replaced, so the
 * next call goes back the other way.
 */
class ParamEvent(private var snapshot: FaceAdjustmentParamSnapshot) : EventSource {
    private var key: String? = null

    override fun getKey(): String? = key

    override fun remove(str: String?) {
        key = str
    }

    override suspend fun load(t: ImageTransform) {
        snapshot = t.apply(snapshot)
    }

    override suspend fun put(t: ImageTransform) {
        load(t)
    }
}
