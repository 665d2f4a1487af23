/*
 * Binds each DataBean to an item_muscle row, showing a VIP tag, a Glide preview image, a label
 * made from prefix and row position, and a download or loading indicator driven by the item's
 * cacheState flow. One adapter-wide coroutine scope is created lazily on the first bind from the
 * RecyclerView's lifecycle owner, and is cancelled and cleared on detach. Each holder keeps at
 * most one collecting job, cancelled on rebind and on recycle, so a reused view never shows a
 * previous item's download state.
 */
package com.ralbenex.bodybeautify.controller.muscle

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.body.R
import com.ralbenex.body.databinding.ItemMuscleBinding
import com.ralbenex.bodybeautify.source.bean.DataBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.LogUtils2

/**
 * 肌肉适配器类，继承自BaseQuickAdapter，专门用于展示肌肉相关数据。
 * 该适配器负责将数据绑定到视图，并处理数据下载状态的显示逻辑。
 */
class MuscleAdapter : BaseQuickAdapter<DataBean, MuscleAdapter.MuscleViewHolder>(R.layout.item_muscle) {

    /**
     * 私有变量：协程作用域，用于管理协程的生命周期
     */
    private var scope: CoroutineScope? = null

    /**
     * 前缀字符串，用于在文本中添加前缀
     */
    var prefix = ""

    /**
     * 确保协程作用域已经初始化
     * 如果scope为null，则创建新的协程作用域
     *
     * @return 返回当前的协程作用域
     */
    private fun ensureScope(): CoroutineScope {
        // The scope is built once and reused for every bind until detach clears it, so the first
        // bind after reattaching builds a fresh one.
        if (scope == null) {
            // 如果scope为null，则创建新的协程作用域
            scope = createScope()
        }
        // 返回当前的协程作用域
        return scope!!
    }

    /**
     * 当 RecyclerView 分离时取消协程作用域
     *
     * @param recyclerView 分离的 RecyclerView
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // 当RecyclerView从窗口分离时，取消协程作用域并重置为null
        scope?.cancel("onDetachedFromRecyclerView")
        // A cancelled scope cancels anything launched in it straight away, so clearing the
        // reference lets ensureScope replace it rather than hand out the dead one.
        scope = null
    }

    /**
     * The label follows the row position, not the item; for example, prefix "M" at position 3
     * reads "M3". The state observer is started even when dataBinding is null, but
     * observeDownloadState then only cancels the old job and returns.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(holder: MuscleViewHolder, item: DataBean) {
        // convert 方法用于绑定数据到ViewHolder，其中数据来自DataBean对象
        // 在这个方法中，我们首先获取ViewHolder中的dataBinding对象
        val dataBinding = holder.dataBinding

        if (dataBinding != null) {
            // 如果dataBinding对象不为null，我们可以安全地访问和修改其属性

            // 根据元素的vip状态设置vipTag的可见性
            dataBinding.vipTag.visibility = if (item.isvip > 0) View.VISIBLE else View.GONE

            // 使用Glide加载图片并设置到roundImage上
            Glide.with(dataBinding.roundImage).load(item.preview_image).placeholder(com.ralbenex.commont.R.drawable.placeholder) .into(dataBinding.roundImage)

            // 设置文本视图为选中状态
            dataBinding.textView.isSelected = true
            // 设置文本视图的文本为前缀加上ViewHolder的布局位置
            dataBinding.textView.text = prefix + holder.layoutPosition
        }

        // 观察数据下载状态，并根据状态更新UI
        holder.observeDownloadState(ensureScope(), item)
    }

    /**
     * The SupervisorJob is a child of the lifecycle's Job, so ending that lifecycle cancels every
     * row observer, while one failing observer does not cancel its siblings. If reading
     * recyclerView or finding the owner throws, the exception is swallowed.
     */
    fun createScope(): CoroutineScope {
        try {
            val lifecycle = recyclerView.findViewTreeLifecycleOwner()?.lifecycleScope
            LogUtils2.e3(lifecycle)
            if (lifecycle != null) {
                return CoroutineScope(SupervisorJob(lifecycle.coroutineContext[Job]) + Dispatchers.Main)
            }
        } catch (e: Exception) {
        }

        // Fallback scope that is not tied to any lifecycle; only onDetachedFromRecyclerView
        // cancels it.
        return MainScope()

    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): MuscleViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself.
        val binding = ItemMuscleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MuscleViewHolder(binding.root)
    }

    /**
     * 视图被回收时清除图片加载并取消观察
     */
    override fun onViewRecycled(holder: MuscleViewHolder) {
        super.onViewRecycled(holder)
        val dataBinding = holder.dataBinding
        if (dataBinding != null) {
            // Stops any pending image load so a late result cannot land in a view that now shows
            // another item.
            Glide.with(dataBinding.roundImage).clear(dataBinding.roundImage)
        }
        // Without this, the old item's flow would keep toggling indicators on the reused view.
        holder.cancelObserve()
    }

    /**
     * 类：MuscleViewHolder，继承自BaseDataBindingHolder，用于展示肌肉相关的数据
     * 主要负责管理视图中的下载状态和加载状态的显示
     */
    class MuscleViewHolder(view: View) : BaseDataBindingHolder<ItemMuscleBinding>(view) {

        /**
         * 观察者作业（job），用于协程作业的观察
         */
        var observeJob: Job? = null

        /**
         * 取消观察者作业
         * 当不再需要观察数据时，应调用此方法来释放资源
         */
        fun cancelObserve() {
            // 安全地取消观察者作业，并说明原因为"onViewRecycled"
            observeJob?.cancel("onViewRecycled")
            // 将观察者作业引用设置为null，以允许垃圾回收
            observeJob = null
        }

        /**
         * 观察数据项的下载状态
         *
         * @param scope 协程作用域，用于启动观察者作业
         * @param item 数据项，包含下载状态信息
         */
        fun observeDownloadState(scope: CoroutineScope, item: DataBean) {
            // 重新绑定时先停止上一次的观察者作业
            cancelObserve()
            // 获取视图中的数据绑定对象
            val dataBinding = dataBinding ?: return // 如果数据绑定对象为空，返回
            // 如果数据项的缓存状态已经是最终状态1（已完成），则设置下载图标和加载视图为不可见并返回
            if (item.cacheState.value == 1) {
                // An item that is already in state 1 needs no coroutine, so none is launched.
                dataBinding.downloadImage.visibility = View.GONE
                dataBinding.loadingView.visibility = View.GONE
                return
            }

            // 在协程作用域中启动一个观察者作业，并在主线程（Dispatchers.Main）中执行
            observeJob = scope.launch(Dispatchers.Main) {
                // 监听缓存状态流的变化
                item.cacheState.collect {
                    // States -1 and 0 show the download icon and 2 shows the loading view. Any
                    // other value leaves visibility as it was, since this when has no else branch.
                    when (it) {
                        // 未开始处理状态
                        -1, 0 -> {
                            // 设置下载图标可见，加载视图不可见
                            dataBinding.downloadImage.visibility = View.VISIBLE
                            dataBinding.loadingView.visibility = View.GONE
                        }
                        // 处理状态1，即已完成状态
                        1 -> {
                            // 设置下载图标和加载视图都不可见
                            dataBinding.downloadImage.visibility = View.GONE
                            // Collecting the flow would otherwise go on until cancelled, so state
                            // 1 clears the job reference and then cancels this coroutine itself.
                            dataBinding.loadingView.visibility = View.GONE
                            // 取消观察者作业
                            observeJob = null
                            // 取消当前观察协程
                            cancel("进入最终状态，关闭")
                        }
                        // 处理状态2，即下载中状态
                        2 -> {
                            // 设置下载图标不可见，加载视图可见
                            dataBinding.downloadImage.visibility = View.GONE
                            dataBinding.loadingView.visibility = View.VISIBLE
                        }


                    }
                }
            }
        }
    }

}
