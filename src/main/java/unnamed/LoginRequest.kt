package unnamed

// 登录请求
data class LoginRequest(
    val popType: Int = 0,
    val isNoClose: Boolean
)
