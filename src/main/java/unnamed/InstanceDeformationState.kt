/*
 * Stores float deformations by key and writes them to sharedConfig under lastTimestamp.
 * setDeformation and applyDeformation both record the value; they differ only in the extra false
 * argument.
 */
package unnamed

/**
 * 实例变形状态
 * 管理关键词变形
 */
class InstanceDeformationState : KitPtaBase() {

    /** key → 变形值 */
    val deformations = HashMap<String, Float>()

    /**
     * Merges entries; keys missing from other keep their values.
     */
    fun copyFrom(other: InstanceDeformationState) {
        for ((k, v) in other.deformations) {
            deformations[k] = v
        }
    }

    fun registerActions(collector: LinkedHashMap<String, () -> Unit>) {
        if (deformations.isNotEmpty()) {
            // The lambda reads the map when it runs, so later changes are included.
            collector["setInstanceDeformation"] = {
                for ((k, v) in deformations) {
                    sharedConfig.setSceneStringFloat(lastTimestamp, k, v, false)
                }
            }
        }
        // Marked active even when nothing was registered.
        isActive = true
    }

    fun setDeformation(key: String, value: Float) {
        deformations[key] = value
        sharedConfig.setSceneStringFloat(lastTimestamp, key, value)
    }

    fun applyDeformation(key: String, value: Float) {
        deformations[key] = value
        sharedConfig.setSceneStringFloat(lastTimestamp, key, value, false)
    }
}
