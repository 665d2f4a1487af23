package unnamed

import java.util.concurrent.TimeUnit

/**
 * 缓存配置类：封装 [ExpiringCache]
 */
class CacheConfig(
    private val cache: ExpiringCache
) {

    /**
     * 构造函数
     *
     * @param capacity 缓存容量
     * @param timeout 缓存超时时间
     * @param timeUnit 时间单位
     * @param evictionType 淘汰策略
     * @param event 回调
     */
    constructor(
        capacity: Int = 5,
        timeout: Long = 5,
        timeUnit: TimeUnit = TimeUnit.MINUTES,
        evictionType: EvictionPolicy = EvictionPolicy.DEFAULT,
        event: EventListener = EventListener.defaultListener()
    ) : this(
        ExpiringCache(
            type = evictionType,
            capacity = capacity,
            timeout = timeout,
            timeUnit = timeUnit,
            listener = event
        )
    )


    /** 无参构造函数（使用默认配置） */
    constructor() : this(
        capacity = 5,
        timeout = 5,
        timeUnit = TimeUnit.MINUTES
    )

    /**
     * 简化构造函数（使用默认淘汰策略）
     * @param capacity 缓存容量
     * @param timeout 缓存超时时间
     * @param timeUnit 时间单位
     */
    constructor(
        capacity: Int,
        timeout: Long,
        timeUnit: TimeUnit,
    ) : this(
        capacity = capacity,
        timeout = timeout,
        timeUnit = timeUnit,
        evictionType = EvictionPolicy.DEFAULT
    )

    /**
     * 使用默认淘汰策略的构造函数
     * @param capacity 缓存容量
     * @param timeout 缓存超时时间
     * @param timeUnit 时间单位
     * @param event 回调
     */
    constructor(
        capacity: Int = 5,
        timeout: Long = 5,
        timeUnit: TimeUnit = TimeUnit.MINUTES,
        event: EventListener = EventListener.defaultListener()
    ) : this(capacity, timeout, timeUnit, EvictionPolicy.DEFAULT, event)

    /** 获取当前缓存的大小 */
    val size get() = cache.size()

    /** 清空缓存 */
    fun clear() {
        // This empties the same instance that getDelegate() returns, so any holder of the delegate
        // sees the cleared state.
        cache.clear()
    }

    /** 获取当前缓存的事件 */
    fun getEvent() = cache.eventListener()

    /** 获取内部的 [ExpiringCache] */
    fun getDelegate() = cache

    /** 获取缓存容量 */
    fun getCapacity() = cache.capacity()

}
