/*
 * Holds three nullable strings for a binding, with toString printing each field.
 */
package unnamed

data class BindData2(
    val openid: String?,
    val accessToken: String?,
    val authName: String?
) {
    override fun toString(): String =
        "BindData(openid=" + openid + ", accessToken=" + accessToken + ", authName=" + authName + ")"
}
