/*
 * Implements AccessPolicy with fixed answers: never pending or exclusive, priority and result
 * flags -1, and attach returns true without using the activity. Availability, display order and
 * lifecycle callbacks use the interface defaults.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity

open class ActivityGate : AccessPolicy {
    /**
     * Settable as a plain Java field and reported unchanged as type.
     */
    @JvmField
    var accessType: Int = 0

    override val type: Int
        get() = accessType

    override val isPending: Boolean
        get() = false

    override fun isExclusive(): Boolean = false

    override fun isAvailable(): Boolean = super.isAvailable()

    override val priority: Int
        get() = -1

    override fun onEntered() {
        super.onEntered()
    }

    override fun onLeft() {
        super.onLeft()
    }

    override fun onReset() {
        super.onReset()
    }

    override suspend fun attach(activity: AppCompatActivity, requestCode: Int, listener: Lockscreen?): Boolean = true

    override fun getResultFlags(): Int = -1

    override fun getDisplayOrder(): Int = super.getDisplayOrder()
}
