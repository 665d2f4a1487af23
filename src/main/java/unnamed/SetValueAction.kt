/*
 * Wraps a fixed skin-smooth level as a suspend action that applies it to the captured filter.
 */
package unnamed

class SetValueAction(private val _filter: FaceBeautyFilter2, private val _value: Float) : suspend (FaceBeautyFilter2) -> Unit {
    // 参数未使用，始终作用于创建时传入的滤镜
    override suspend fun invoke(target: FaceBeautyFilter2) {
        _filter.setSkinSmooth(_value)
    }
}
