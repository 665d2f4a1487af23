/*
 * Adapts KeyedStore so that load and put both hand the WarpMesh to the subclass's onProcess, while
 * getKey and remove read and replace one mutable key.
 */
package unnamed

/**
 * 带标识符的处理器基类
 *
 * 处理逻辑由子类在 [onProcess] 中实现。
 */
abstract class BaseProcessor(key: String?) : KeyedStore<WarpMesh> {
    private var key: String? = key

    override fun getKey(): String? = key

    companion object {
        /**
         * 创建默认处理器实例的工厂函数
         */
        fun empty(): BaseProcessor = NoopFlowSink()
    }

    /**
     * 更新标识符
     */
    override fun remove(key: String?) {
        this.key = key
    }

    override suspend fun load(data: WarpMesh) = onProcess(data)

    override suspend fun put(data: WarpMesh) = onProcess(data)

    abstract suspend fun onProcess(mesh: WarpMesh)
}
