package unnamed

/**
 * VIP状态
 */
sealed class VipState {
    /** 未开启VIP */
    object NoVip : VipState()

    /** 开启VIP */
    data class Vip(
        val vipType: Int, // VIP类型
        val validTime: String? = null, // 有效期
        val info: String? = null // 描述信息
    ) : VipState()
}
