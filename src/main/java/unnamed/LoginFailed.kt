/*
 * Holds the type, code, message and parameter array of a failed login, with equality and hashing
 * that treat the array by content.
 */
package unnamed

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class LoginFailed(
    val type: Int,
    val code: Int,
    val msg: String,
    val params: Array<Any>
) : StableConstants() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as LoginFailed
        if (type != other.type) return false
        if (code != other.code) return false
        if (msg != other.msg) return false
        // contentEquals compares array elements, whereas the generated data class equals would
        // compare array references.
        if (!params.contentEquals(other.params)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + code
        result = 31 * result + msg.hashCode()
        // contentHashCode keeps the hash consistent with the content-based equals.
        result = 31 * result + params.contentHashCode()
        return result
    }
}
