/*
 * Keeps an undo/redo history of cache beans that refer to cached images by key, and changes what
 * the draw view renders as the history is stepped through. Undo and redo read the current bean
 * from ImageCacheManager, make the bean taken from the history current, and then bind beans
 * against the view on the main dispatcher. The old current bean is the lambda's result. buildStack
 * and restoreStack turn the undo and redo lists into a Parcelable snapshot and back, copying only
 * the keys and state. Closing a bean removes its non-blank keys from the image cache, and
 * pushEntry and clearUndoEntries pass lambdas that close each bean handed to them.
 */
package com.ralbenex.photoeraser.stack

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.io.Closeable
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.CacheBitmapResolver
import unnamed.ImageWrapper
import unnamed.OrgDrawProxyView
import unnamed.UndoRedoHistory

class DrawRenderStack : UndoRedoHistory<DrawRenderStack.CacheBean>() {

    /**
     * 缓存内容
     */
    open class CacheBean constructor(
            var hdKey: String,
            var previewKey: String,
            var state: Int = 0
    ) : Closeable {

        /**
         * This constructor sets hdKey to the literal "EMPTY_CACHE_KEY", which is not blank. Such a
         * bean is therefore never isEmpty, and close() passes that literal to removeCache.
         */
        constructor(previewKey: String, state: Int = 0) : this("EMPTY_CACHE_KEY", previewKey, state)

        /**
         * 绑定渲染
         */
        open suspend fun bindDrawRender(drawView: OrgDrawProxyView, other: CacheBean) {
            // The base version ignores other and behaves like the single-argument bind.
            bindDrawRender(drawView)
        }

        /**
         * 取消绑定渲染
         */
        open suspend fun unbindDrawRender(drawView: OrgDrawProxyView, other: CacheBean) {
            unbindDrawRender(drawView)
        }

        /**
         * 重做时绑定渲染
         */
        open suspend fun redoBindDrawRender(drawView: OrgDrawProxyView, other: CacheBean) {
            bindDrawRender(drawView)
        }

        /**
         * 撤销时绑定渲染
         */
        open suspend fun undoBindDrawRender(drawView: OrgDrawProxyView, other: CacheBean) {
            bindDrawRender(drawView)
        }

        /**
         * 绑定渲染
         */
        open suspend fun bindDrawRender(drawView: OrgDrawProxyView) {
            // An empty bean, meaning both keys are blank, makes the view restore its current bean.
            // A bean whose preview lookup gives null leaves the view unchanged because of the
            // ?.also.
            if (isEmpty()) {
                drawView.restoreCurrentBean()
            } else {
                getPreviewCache()?.also {
                    drawView.setDrawable(it)
                }
            }
        }

        /**
         * 取消绑定渲染
         */
        open suspend fun unbindDrawRender(drawView: OrgDrawProxyView) {

        }

        /**
         * 读取预览图
         */
        fun getPreviewCache(): ImageWrapper? = if (previewKey.isNotBlank()) {
            // A blank previewKey skips the resolver lookup and gives null.
            CacheBitmapResolver.getCachedImage(ImageWrapper.Companion.INSTANCE, previewKey)
        } else {
            null
        }

        override
        fun close() {
            // Each key is checked and removed on its own, so a bean with only a preview key
            // releases just that entry.
            if (hdKey.isNotBlank()) {
                ImageCacheManager.getInstance().removeCache(hdKey)
            }

            if (previewKey.isNotBlank()) {
                ImageCacheManager.getInstance().removeCache(previewKey)
            }
        }

        override
        fun toString(): String = "CacheBean(hdKey='$hdKey', previewKey='$previewKey')"

        /**
         * 比较是否可用
         */
        open fun isCompareEnable(posture: Int, maxPosture: Int): Boolean = posture > 0

        /**
         * Both keys must be blank; a single blank key is not enough.
         */
        fun isEmpty(): Boolean = hdKey.isBlank() && previewKey.isBlank()
    }

    class ParcelableCacheStack() : Parcelable {
        companion object CREATOR : Parcelable.Creator<ParcelableCacheStack> {
            override
            fun createFromParcel(parcel: Parcel): ParcelableCacheStack = ParcelableCacheStack(parcel)

            override
            fun newArray(size: Int): Array<ParcelableCacheStack?> = arrayOfNulls(size)
        }

        var undoList: MutableList<ParcelableCacheBean> = mutableListOf()
            private set

        var redoList: MutableList<ParcelableCacheBean> = mutableListOf()
            private set

        var currentCacheBean: ParcelableCacheBean? = null

        var originUri: Uri? = null

        @Suppress("UNCHECKED_CAST")
        constructor(parcel: Parcel) : this() {
            // The read order must match writeToParcel: undo array, redo array, current bean, then
            // origin uri. A null array keeps the empty default list, and each non-null array is
            // cast unchecked to a list of ParcelableCacheBean.
            parcel.readParcelableArray(ParcelableCacheBean.CREATOR::class.java.classLoader)?.toMutableList()?.let {
                undoList = it as MutableList<ParcelableCacheBean>
            }
            parcel.readParcelableArray(ParcelableCacheBean.CREATOR::class.java.classLoader)?.toMutableList()?.let {
                redoList = it as MutableList<ParcelableCacheBean>
            }
            currentCacheBean = parcel.readParcelable(ParcelableCacheBean::class.java.classLoader)
            originUri = parcel.readParcelable(Uri::class.java.classLoader)
        }

        /**
         * The new entries are copied into the existing lists because the list setters are private.
         */
        fun initData(undoList: LinkedList<ParcelableCacheBean>,
                     redoList: LinkedList<ParcelableCacheBean>,
                     currentCacheBean: ParcelableCacheBean,
                     originUri: Uri?) {
            this.undoList.clear()
            this.redoList.clear()

            this.undoList.addAll(undoList)
            this.redoList.addAll(redoList)

            this.currentCacheBean = currentCacheBean
            this.originUri = originUri
        }

        override
        fun describeContents(): Int = 0

        override
        fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelableArray(undoList.toTypedArray(), 0)
            parcel.writeParcelableArray(redoList.toTypedArray(), 0)
            parcel.writeParcelable(currentCacheBean, 0)
            parcel.writeParcelable(originUri, 0)
        }
    }

    class ParcelableCacheBean(hdKey: String, previewKey: String, state: Int = 0) :
            CacheBean(hdKey, previewKey, state), Parcelable {
        companion object CREATOR : Parcelable.Creator<ParcelableCacheBean> {
            override
            fun createFromParcel(parcel: Parcel): ParcelableCacheBean = ParcelableCacheBean(parcel)

            override
            fun newArray(size: Int): Array<ParcelableCacheBean?> = arrayOfNulls(size)
        }

        /**
         * The fields are read in the same order writeToParcel writes them, and a null string
         * throws through !!.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt())

        override
        fun describeContents(): Int = 0

        override
        fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(hdKey)
            parcel.writeString(previewKey)
            parcel.writeInt(state)
        }
    }

    suspend fun clearUndoEntries() {
        // The lambda closes every bean it receives and always returns true.
        filter {
            it.close()
            true
        }
    }

    fun restoreStack(stack: ParcelableCacheStack) {
        // Only the two lists are restored; the snapshot's currentCacheBean and originUri are not
        // applied here. The states posted afterwards reflect the restored sizes, so 2 undo and 0
        // redo entries post true and false.
        undoItems.clear()
        redoItems.clear()
        undoItems.addAll(stack.undoList)
        redoItems.addAll(stack.redoList)
        getEnabledState().postValue(undoItems.size > 0)
        getVisibleState().postValue(redoItems.size > 0)
    }

    fun buildStack(currentBean: CacheBean, filePath: Uri?): ParcelableCacheStack {
        val stack = ParcelableCacheStack()
        val undoList = LinkedList<ParcelableCacheBean>()
        val redoList = LinkedList<ParcelableCacheBean>()
        // Each entry becomes a new ParcelableCacheBean with the same keys and state, so any
        // subclass overrides are not carried into the snapshot.
        undoItems.forEach {
            undoList.add(ParcelableCacheBean(it.hdKey, it.previewKey, it.state))
        }
        redoItems.forEach {
            redoList.add(ParcelableCacheBean(it.hdKey, it.previewKey, it.state))
        }
        stack.initData(undoList, redoList, ParcelableCacheBean(currentBean.hdKey, currentBean.previewKey, currentBean.state), filePath)
        return stack
    }

    suspend fun undoDrawRender(drawView: OrgDrawProxyView) {
        undo {
            // The old current bean is read before it is replaced and is returned as the lambda's
            // result.
            val cache = ImageCacheManager.getInstance().getCurrentBean()
            ImageCacheManager.getInstance().setCurrentBean(it)
            withContext(Dispatchers.Main) {
                // The outgoing bean unbinds first, and then the restored bean binds with the
                // outgoing bean as other.
                cache.unbindDrawRender(drawView, it)
                it.undoBindDrawRender(drawView, cache)
            }
            cache
        }
    }

    suspend fun pushEntry(cacheBean: CacheBean) {
        push(cacheBean) {
            // The lambda closes the bean it is given and returns true.
            it.close()
            true
        }
    }

    suspend fun redoDrawRender(drawView: OrgDrawProxyView) {
        redo {
            val cache = ImageCacheManager.getInstance().getCurrentBean()
            ImageCacheManager.getInstance().setCurrentBean(it)
            withContext(Dispatchers.Main) {
                // Unlike undo, redo does not unbind the outgoing bean. It only binds the new one,
                // passing the outgoing bean as other.
                it.redoBindDrawRender(drawView, cache)
            }
            cache
        }
    }
}
