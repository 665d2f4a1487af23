/*
 * Gathers the cloud file listings for every id tied to the current VIP account and merges them
 * into one FilesBean, which it keeps in memory and in an MMKV store. fetchFilesBean pulls fresh
 * data through CloudManager and saves the result. getFilesBean and countFiles only read what each
 * CloudManager already holds. All of them take their ids from getIdSet, and a token change seen by
 * fetchFilesBean wipes both caches before merging.
 */
package com.ralbenex.telsatec.clound

import com.ralbenex.telsatec.clound.bean.FilesBean
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.LogUtils2
import unnamed.PathUtils
import unnamed.StoragePaths
import unnamed.VipManager

/**
 * 云端数据：实例、fetch 与缓存，不涉及界面状态。
 */
class CloudDataSource private constructor() {

    private var cachedFiles: FilesBean = FilesBean.getDefault()
    private var loaded = false
    private var ready = false
    /**
     * Token used by the previous fetchFilesBean call; a different non-blank token triggers
     * clearCache.
     */
    private var cacheId: String = ""

    fun clearCache() {
        ready = false
        loaded = false
        cachedFiles = FilesBean.getDefault()
        // Store failures are swallowed, so the in-memory reset still takes effect.
        runCatching {
            createStore().remove(StoragePaths.FILES_BEAN_KEY)
        }
        LogUtils2.logError("test_", "clearCache")
    }

    /**
     * Builds the listing from each CloudManager's held bean, without fetching. With no ids, the
     * previous cachedFiles is returned. With one id, its bean is used directly and errors
     * propagate. With several ids, the lists are concatenated and failing ids are logged and
     * skipped. Only the token's own bean supplies the creation time, update time, user and email
     * fields.
     */
    internal fun getFilesBean(): FilesBean {
        val ids = getIdSet()
        if (ids.isNotEmpty()) {
            if (ids.size == 1) {
                cachedFiles = CloudManager.getInstance(PathUtils.toPath(ids.first())).getFilesBean()
            } else {
                val fileMaster = FilesBean.getDefault()
                val vipId = VipManager.getInstance().token
                ids.forEach {
                    if (it.isNotBlank()) {
                        val manager = CloudManager.getInstance(PathUtils.toPath(it))
                        try {
                            val filesBean = manager.getFilesBean()
                            if (it == vipId) {
                                fileMaster.creatTime = filesBean.creatTime
                                fileMaster.updateTime = filesBean.updateTime
                                fileMaster.userId = filesBean.userId
                                fileMaster.email = filesBean.email
                            }
                            fileMaster.list.addAll(filesBean.list)
                        } catch (t: Exception) {
                            LogUtils2.logError("CloudDataSource", "获取云端文件失败", t)
                        }
                    }
                }
                cachedFiles = fileMaster
            }
        }
        return cachedFiles
    }

    /** 拉取所有 id 的云端文件并合并，成功后写入本地缓存；失败时读取本地缓存。 */
    internal suspend fun fetchFilesBean(): FilesBean {
        val id = VipManager.getInstance().token
        // A blank token does not clear the caches, though cacheId still becomes blank below.
        if (id.isNotBlank() && id != cacheId) {
            clearCache()
        }
        cacheId = id
        val idSet = getIdSet()
        if (idSet.isEmpty()) {
            return FilesBean.getDefault()
        }
        LogUtils2.d2("CloudDataSource", "getFilesBean: idSet = $idSet, id = $id, cacheId = $cacheId", idSet)
        try {
            // The token's bean is the base, and the other ids' lists are appended into it. Any
            // failed fetch abandons the whole merge and falls back to readCachedFiles.
            var filesBean = CloudManager.getInstance(PathUtils.toPath(id)).fetchFilesBean()
            LogUtils2.d2("CloudDataSource", "id= $id, filesBeans size = ${filesBean.list.size}", filesBean)
            idSet.forEach {
                if (it != id) {
                    val f = CloudManager.getInstance(PathUtils.toPath(it)).fetchFilesBean()
                    LogUtils2.d2("CloudDataSource", "id= $it, filesBeans size = ${f.list.size}", f)
                    filesBean.list.addAll(f.list)
                }
            }
            // Persistence runs on the IO dispatcher, and a failure there does not stop the merged
            // bean from being cached in memory and returned.
            runCatching {
                withContext(Dispatchers.IO) {
                    createStore().putString(StoragePaths.FILES_BEAN_KEY, Gson().toJson(filesBean))
                }
            }
            LogUtils2.d2("CloudDataSource", "getFilesBean", filesBean.list.size)
            cachedFiles = filesBean
            return filesBean
        } catch (t: Exception) {
            LogUtils2.logError("CloudDataSource", "获取云端文件失败", t)
            return readCachedFiles()
        }
    }

    /**
     * Sums the list sizes from fresh fetches; unlike fetchFilesBean, an exception from any id
     * propagates to the caller.
     */
    internal suspend fun fetchFileCount(): Int {
        val idSet = getIdSet()
        if (idSet.isEmpty()) {
            return 0
        }
        var size = 0
        idSet.forEach {
            if (it.isNotBlank()) {
                val filesBean = CloudManager.getInstance(PathUtils.toPath(it)).fetchFilesBean()
                size += filesBean.list.size
            }
        }
        return size
    }

    /**
     * Gives the same count as fetchFileCount, but reads each CloudManager's held bean instead of
     * fetching.
     */
    internal fun countFiles(): Int {
        val idSet = getIdSet()
        if (idSet.isEmpty()) {
            return 0
        }
        return idSet.sumOf {
            if (it.isBlank()) 0 else CloudManager.getInstance(PathUtils.toPath(it)).getFilesBean().list.size
        }
    }

    private fun readCachedFiles(): FilesBean {
        val json = createStore().getString(StoragePaths.FILES_BEAN_KEY, null)
        // Only stored JSON containing "root" is parsed; a missing key, as after clearCache, falls
        // back to the in-memory cachedFiles.
        if (json?.contains("root") == true) {
            return Gson().fromJson(json, FilesBean::class.java)
        }
        return cachedFiles
    }

    private fun createStore(): MMKV = MMKV.mmkvWithID(StoragePaths.STORE_NAME)

    /**
     * Example: token "a" with skuIds ["a", "b", " "] gives {"a", "b"}. The set drops the
     * duplicate, removeIf drops the blank entry, and insertion order keeps the token first.
     */
    private fun getIdSet(): Set<String> {
        val vipToken = VipManager.getInstance().token
        val skuIds = VipManager.getInstance().skuIds
        val idSet = mutableSetOf<String>()
        idSet.add(vipToken)
        idSet.addAll(skuIds)
        idSet.removeIf(String::isBlank)
        return idSet
    }

    companion object {
        private var mInstance: CloudDataSource? = null

        fun getInstance(): CloudDataSource {
            // Double-checked creation, so the lock is taken only while no instance exists yet.
            return mInstance ?: synchronized(this) {
                mInstance ?: CloudDataSource().also { mInstance = it }
            }
        }
    }
}
