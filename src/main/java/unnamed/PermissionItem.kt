/*
 * Permission entry with string resource IDs for its name and description, a permission array and a
 * granted flag. equals and hashCode are overridden so that the array is compared by content
 * instead of by identity.
 */
package unnamed

import androidx.annotation.StringRes

/** 权限项数据 */
data class PermissionItem(
    @param:StringRes val name: Int,
    @param:StringRes val description: Int,
    val permissions: Array<String>,
    val isGranted: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as PermissionItem
        if (isGranted != other.isGranted) return false
        if (name != other.name) return false
        if (description != other.description) return false
        // Two items holding equal permission strings in separate arrays still compare equal.
        if (!permissions.contentEquals(other.permissions)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = isGranted.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + description.hashCode()
        // Content hash keeps hashCode consistent with the content-based equals.
        result = 31 * result + permissions.contentHashCode()
        return result
    }
}
