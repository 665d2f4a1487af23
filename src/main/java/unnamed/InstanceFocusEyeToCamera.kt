/*
 * Keeps an optional enabled flag for the shared config. addSettingItems queues a setting action
 * for a non-null value and marks the instance active, and after that each non-null assignment is
 * forwarded at once.
 */
package unnamed

class InstanceFocusEyeToCamera : KitPtaBase() {

    var enabled: Boolean? = null
        set(value) {
            field = value
            if (value != null && isActive) {
                sharedConfig.setSceneFlagMode(lastTimestamp, value)
            }
        }

    fun copyFrom(other: InstanceFocusEyeToCamera) {
        enabled = other.enabled
    }

    fun addSettingItems(settingItems: LinkedHashMap<String, () -> Unit>) {
        enabled?.let { value ->
            settingItems["enableInstanceFocusEyeToCamera"] = {
                sharedConfig.setAvatarFlagLatch(lastTimestamp, value, false)
            }
        }
        isActive = true
    }
}
