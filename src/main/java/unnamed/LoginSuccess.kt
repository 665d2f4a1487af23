/*
 * Holds the result of a successful login, with equality overridden so that two instances with the
 * same fields and the same params elements are equal.
 */
package unnamed

data class LoginSuccess(
	val type: Int,
	val openID: String,
	val sessionId: String,
	val nickName: String? = null,
	val headImg: String? = null,
	val params: Array<Any>,
) : StableConstants() {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false
		other as LoginSuccess
		if (type != other.type) return false
		if (openID != other.openID) return false
		if (sessionId != other.sessionId) return false
		if (nickName != other.nickName) return false
		if (headImg != other.headImg) return false
		// contentEquals compares elements only one level deep, so nested arrays inside params
		// still compare by reference.
		if (!params.contentEquals(other.params)) return false
		return true
	}

	override fun hashCode(): Int {
		var result = type
		result = 31 * result + openID.hashCode()
		result = 31 * result + sessionId.hashCode()
		result = 31 * result + (nickName?.hashCode() ?: 0)
		result = 31 * result + (headImg?.hashCode() ?: 0)
		// contentHashCode matches the contentEquals check, so equal instances hash alike.
		result = 31 * result + params.contentHashCode()
		return result
	}
}
