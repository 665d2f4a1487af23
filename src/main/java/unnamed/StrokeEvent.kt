/*
 * A snapshot that also carries the item's processing flag. On restore, it applies the stored flag
 * after the parent restore and keeps the item's previous flag, so a second restore swaps back.
 */
package unnamed

class StrokeEvent<T : BaseImageFixController>(
    name: String?,
    public val renderOperation: RenderOperationBean?,
    var processing: Boolean // 要恢复到的真正状态，图片是否正在处理中
) : SnapshotFactory<T>(name) {

    override suspend fun restore(item: T) {
        val lastProcess = item.isProcessing()
        super.restore(item)
        item.setProcessing(processing)
        processing = lastProcess
    }
}
