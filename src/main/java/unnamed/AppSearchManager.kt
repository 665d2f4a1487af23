/*
 * Maintains a local AppSearch index of SearchDocument records in one namespace, seeding it from a
 * bundled JSON asset and replacing it with a remote resource when the versions differ. All work
 * goes through one lazily created session future, and getSession seeds default data under the
 * mutex before handing the session out. search pages through the results and converts each hit.
 * updateIndex starts at most one sync per instance, and the companion's searchUpdated flag skips
 * later instances once a sync has succeeded. The applied version is stored in MMKV under
 * "search_version", and close drops the shared instance and closes its session once the future
 * completes.
 */
package unnamed

import android.content.Context
import androidx.appsearch.app.AppSearchSession
import androidx.appsearch.app.PutDocumentsRequest
import androidx.appsearch.app.SearchSpec
import androidx.appsearch.app.SetSchemaRequest
import androidx.appsearch.localstorage.LocalStorage
import androidx.concurrent.futures.await
import com.ralbenex.codeutils.AppUtils
import com.google.common.util.concurrent.ListenableFuture
import com.telsatec.search.document.RetouchSearchResource
import com.telsatec.search.document.SearchDocument
import com.tencent.mmkv.MMKV
import java.io.Closeable
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okio.buffer
import okio.source

class AppSearchManager : Closeable {

    private val context: Context get() = AppUtils.getApplication()
    /**
     * Lazy, so no session is created until first use, and closeSessionWhenReady can check
     * isInitialized without creating one.
     */
    private val sessionLazy: Lazy<ListenableFuture<AppSearchSession>> = lazy {
        LocalStorage.createSearchSessionAsync(
            LocalStorage.SearchContext.Builder(context, NAMESPACE)
                .build()
        )
    }
    val sessionFuture: ListenableFuture<AppSearchSession> get() = sessionLazy.value

    /**
     * Guards the one-time seeding, the indexChecked flag and the remove-then-put rewrite in
     * syncIndex. Mutex is not reentrant, so syncIndex calls getSession before it takes the lock.
     */
    private val mutex = Mutex()

    /**
     * Set before updateDefaultData runs, so seeding is attempted only once even if it throws.
     */
    private var isSessionReady = false
    private var indexChecked = false

    @Throws(IOException::class)
    fun readBundledResource(): RetouchSearchResource {
        // Reads the asset "search/RetouchSearchResource.json" and throws IOException if it cannot
        // be opened.
        return context.assets.open("$NAMESPACE/RetouchSearchResource.json")
            .source().buffer().use {
                GsonHolder.gson().fromJson(it.inputStream().reader(), RetouchSearchResource::class.java)
            }
    }

    /**
     * 在 session 创建完成后异步关闭它
     */
    fun closeSessionWhenReady() {
        if (sessionLazy.isInitialized()) {
            // Runnable::run runs the listener on whichever thread completes the future, and
            // runCatching drops a failed creation or a failed close.
            sessionFuture.addListener({
                runCatching {
                    sessionFuture.get().close()
                }
            }, Runnable::run)
        }
    }

    /**
     * 搜索功能
     * @param input 用户输入的搜索词
     * @return 搜索结果或 error
     */
    suspend fun search(input: String): Result<List<SearchDocument>> {
        return runCatching {
            // Blank input succeeds with an empty list and never opens a session.
            if (input.isBlank()) return@runCatching emptyList()

            val char = input.first()
            // Input such as " abc" or "1abc" becomes a failed Result carrying
            // IllegalArgumentException, not an exception thrown to the caller.
            if (!char.isLetter()) {
                throw IllegalArgumentException("搜索关键字必须以字母开头 $char")
            }
            val session = getSession()
            val spec = SearchSpec.Builder()
                .addFilterNamespaces(NAMESPACE)
                .build()
            val result = mutableListOf<SearchDocument>()
            var readCount = 0
            session.search(input, spec).use { results ->
                var nextPage = results.nextPageAsync.await()
                // Keeps fetching pages until one comes back null or empty.
                while (!nextPage.isNullOrEmpty()) {
                    for (value in nextPage) {
                        val genericDocument = value.genericDocument
                        // Only the first hit is logged, to keep the output short.
                        if (readCount == 0) {
                            logScoped {
                                AppLog.logcat(value.genericDocument, value.matchInfos, value.matchInfos.size, value.joinedResults)
                            }
                        }
                        readCount++
                        if (genericDocument.namespace != NAMESPACE) continue
                        // Documents that fail conversion are dropped silently.
                        val documentClass = runCatching { genericDocument.toDocumentClass(SearchDocument::class.java) }.getOrNull()
                        documentClass?.let { doc ->
                            result.add(doc)
                        }
                    }
                    nextPage = results.nextPageAsync.await()
                }
            }
            logScoped {
                AppLog.logcat(result.size, result.joinToString { it.toSortString() })
            }
            result
        }
    }

    fun saveVersion(version: String) {
        MMKV.defaultMMKV().encode("search_version", version)
        AppLog.logcat("更新搜索索引版本", version)
    }

    override fun close() {
        // Closes whatever instance the companion currently holds, which is not necessarily this
        // one.
        Companion.close()
    }

    /**
     * 更新默认数据
     * @param session 搜索会话
     */
    private suspend fun updateDefaultData(session: AppSearchSession) {
        val storageInfo = session.storageInfoAsync.await()
        // Seeding happens only when storage holds no live documents at all.
        if (storageInfo.aliveDocumentsCount != 0) {
            logScoped {
                AppLog.logcat("存在数据，不需要写入默认数据", storageInfo.aliveDocumentsCount, storageInfo.aliveNamespacesCount, storageInfo.sizeBytes)
            }
            return
        }
        val build = SetSchemaRequest.Builder()
            .addDocumentClasses(SearchDocument::class.java)
            .build()
        // The schema must be set before documents of that class can be put.
        session.setSchemaAsync(build).await()
        readBundledResource().run {
            // The bundled version is saved only after all its documents are written.
            val documents = toDocuments()
            logScoped {
                AppLog.logcat(documents)
            }
            val putDocumentsRequest = PutDocumentsRequest.Builder()
                .addDocuments(documents)
                .build()
            session.putAsync(putDocumentsRequest).await()
            saveVersion(version)
        }
        session.requestFlushAsync().await()
    }

    suspend fun updateIndex(source: String) {
        // Lock-free early exit. The same check is repeated under the mutex below.
        if (indexChecked || searchUpdated) {
            AppLog.logcat("搜索索引已经更新过了", source, indexChecked, searchUpdated)
            return
        }
        mutex.withLock {
            if (indexChecked) {
                AppLog.logcat("搜索索引已经检查过了")
                return
            }
            // Set before syncing, so neither concurrent callers nor a retry after failure run the
            // sync again on this instance.
            indexChecked = true
        }
        runCatching {
            // Runs on the IO dispatcher. Failures are only logged, and searchUpdated stays false.
            withContext(Dispatchers.IO) {
                syncIndex(source)
            }
        }.onSuccess {
            searchUpdated = true
            AppLog.logcat("搜索索引更新成功")
        }.onFailure {
            AppLog.logcat("搜索索引更新失败", it)
        }
    }

    private suspend fun syncIndex(s: String) {
        val resource = RetouchSearchApi.createService(s).fetchSearchResource()
        val lv = localVersion()

        AppLog.logcat(
            "当前版本", lv,
            "网络版本", resource.version,
            "默认版本", DEFAULT_VERSION
        )

        // For example, a network version of "5.9" compares below "6.0", so "6.0" is requested,
        // while "6.0.1" compares above it and is used as is.
        val requestVersion = if (compareVersions(resource.version, DEFAULT_VERSION) >= 0) {
            resource.version
        } else {
            AppLog.logcat("网络版本过旧，使用本地默认版本", resource.version, "->", DEFAULT_VERSION)
            DEFAULT_VERSION
        }

        // lv was read before getSession, which may seed the store and save the bundled version, so
        // the version is read again after the session is obtained.
        if (requestVersion == lv) return
        val session = getSession()
        if (requestVersion == localVersion()) return
        mutex.withLock {
            val spec = SearchSpec.Builder().addFilterNamespaces(NAMESPACE).build()
            AppLog.logcat("开始删除旧数据")
            session.removeAsync("", spec).await()
            AppLog.logcat("删除旧数据成功")
            // Bundled documents are used only when the network copy is older. A network version
            // equal to "6.0" still supplies its own documents.
            val resources = if (requestVersion == DEFAULT_VERSION && compareVersions(resource.version, DEFAULT_VERSION) < 0) {
                AppLog.logcat("使用本地默认数据")
                readBundledResource().toDocuments()
            } else {
                resource.toDocuments()
            }
            logScoped {
                AppLog.logcat(resources)
            }
            val putDocumentsRequest = PutDocumentsRequest.Builder()
                .addDocuments(resources)
                .build()
            session.putAsync(putDocumentsRequest).await()
            session.requestFlushAsync().await()
            AppLog.logcat("requestFlushAsync")
        }
        // Saved only after the put and the flush have completed, so a failed write leaves the old
        // version in place.
        saveVersion(requestVersion)
    }

    /**
     * 比较版本
     * @return 0 相等，正数 a 大于 b，负数 a 小于 b
     */
    fun compareVersions(a: String, b: String): Int {
        // Parts that are not numbers count as 0, and missing parts also count as 0, so "6" equals
        // "6.0". "6.10" against "6.9" gives 10 - 9 = 1.
        val aParts = a.split(".").map { it.toIntOrNull() ?: 0 }
        val bParts = b.split(".").map { it.toIntOrNull() ?: 0 }
        val maxLength = maxOf(aParts.size, bParts.size)
        for (i in 0 until maxLength) {
            val aPart = aParts.getOrNull(i) ?: 0
            val bPart = bParts.getOrNull(i) ?: 0
            if (aPart != bPart) {
                return aPart - bPart
            }
        }
        return 0
    }

    private suspend fun getSession(): AppSearchSession {
        // Fast path once seeding has started. The flag is set before seeding finishes, so a caller
        // taking this path can get the session while seeding is still running.
        if (isSessionReady) return sessionFuture.await()
        mutex.withLock {
            val session = sessionFuture.await()
            if (!isSessionReady) withContext(Dispatchers.IO) {
                isSessionReady = true
                updateDefaultData(session)
            }
            return session
        }
    }

    /**
     * 获取本地版本
     */
    private fun localVersion() = MMKV.defaultMMKV().decodeString("search_version", "1.0") ?: "1.0"

    /**
     * 日志开启时执行输出，输出期间沿用当前的栈参数，结束后恢复原值
     */
    private inline fun logScoped(block: () -> Unit) {
        // The block runs only when logging is enabled. The current offset and depth are captured
        // before the block runs.
        val config = AppLog.config()
        val offset = config.stackOffset()
        val depth = config.stackDepth()
        if (config.isEnabled()) {
            val savedOffset: Int
            val savedDepth: Int
            synchronized(config) {
                savedOffset = config.stackOffset()
                savedDepth = config.stackDepth()
            }
            config.setStackOffset(offset)
            config.setStackDepth(depth)
            try {
                block()
            } finally {
                synchronized(config) {
                    // The saved values are restored only if nothing else changed the offset or
                    // depth while the block ran.
                    if (config.stackOffset() == offset && config.stackDepth() == depth) {
                        config.setStackOffset(savedOffset)
                        config.setStackDepth(savedDepth)
                    }
                }
            }
        }
    }

    companion object : Closeable {
        const val NAMESPACE = "search"
        const val DEFAULT_VERSION = "6.0"
        /**
         * Read without a lock in obtain's fast path, then re-checked inside synchronized so only
         * one instance is created.
         */
        private var instance: AppSearchManager? = null
        /**
         * Shared by all instances, so a sync that succeeds on one instance stops later instances
         * from syncing again.
         */
        private var searchUpdated = false

        fun obtain(): AppSearchManager {
            instance?.let { return it }
            synchronized(this) {
                return instance ?: AppSearchManager().also { instance = it }
            }
        }

        /**
         * Clears the instance first, so the next obtain builds a new manager with a fresh session.
         */
        override fun close() {
            val old = instance
            instance = null
            old?.closeSessionWhenReady()
        }
    }
}
