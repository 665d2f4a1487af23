/*
 * Holds a super-resolution service key pair; validate reports a blank key ID before it checks the
 * secret.
 */
package unnamed

/**
 * 超分服务凭据
 */
data class SuperResolutionCredentials(
    val accessKeyId: String,
    val secretKey: String
) {
    fun validate() {
        if (accessKeyId.isBlank()) {
            Preconditions3.fail("AccessKey ID 不能为空")
            return
        }
        if (secretKey.isBlank()) {
            Preconditions3.fail("SecretKey 不能为空")
        }
    }
}
