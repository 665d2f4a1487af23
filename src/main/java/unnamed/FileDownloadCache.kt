/*
 * Downloads files for items of type T into dir, naming each file by the store's cache key and
 * making sure callers asking for the same key at the same time share one download. fetchFile first
 * joins an in-flight Deferred from the mutex-guarded map, then returns a file already on disk, and
 * otherwise starts a download on GlobalScope's IO dispatcher. A download writes to a temporary
 * file and renames it into place. The caller that started it removes the map entry once it
 * finishes. clearAll cancels and forgets every in-flight download.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okio.buffer
import okio.sink

class FileDownloadCache<T>(
    val key: String,
    val dir: File,
    val store: FontSource<T>
) {

    /**
     * Built on first use from the Retrofit instance RetrofitFactory returns for this key.
     */
    val api by lazy { createApi() }

    val mutex by lazy { newMutex() }

    val downloads by lazy { newDownloadMap() }

    private fun newMutex(): Mutex = Mutex()

    private fun newDownloadMap(): HashMap<String, Deferred<File>> = HashMap()

    private fun createApi(): ApiService {
        emptyList<String>().map { }
        return RetrofitFactory.getRetrofit(key).create(ApiService::class.java)
    }

    suspend fun clearAll() {
        mutex.withLock {
            downloads.forEach { (t, u) ->
                u.cancel()
            }
            downloads.clear()
        }
    }


    suspend fun fetchFile(item: T): File {
        Logger3.log(downloads.size)
        val k= keyOf(item)
        // The in-flight check comes before the disk check because the target file only appears
        // after the rename, once the download is complete.
        val download = mutex.withLock { downloads[k] }
        Logger3.log(download)
        if (download != null) {
            return download.await()
        }
        val file=fileFor(item)
        if (file.exists()){
            return file
        }

        val deferred= mutex.withLock {
            // Rechecks the map under the lock, so two callers that both missed the first lookup
            // share one Deferred instead of starting two downloads.
            return@withLock downloads[k]?: startDownload(item,urlOf(item),file).also {
                downloads[k] =it
            }
        }
        Logger3.log(downloads.size,deferred)
        val result = try {
            deferred.await()
        }catch (t:Throwable){
            // Dropping the failed entry lets the next call for this key start a fresh download
            // instead of awaiting the same failure.
            mutex.withLock {
                downloads.remove(k)
            }
            throw t
        }
        // After success, later calls find the file on disk rather than in the map.
        mutex.withLock {
            downloads.remove(k)
        }
        return result


    }






    fun startDownload(item:T,url: String,target: File):Deferred<File> {

        return GlobalScope.async(Dispatchers.IO) {
            // The item shows as loading until the rename succeeds, and the cached state is reported
            // only on that path.
            store.markCacheLoading(item)

            val result = api.download(url)
            val response = result.await()
            Logger3.log("下载...",url,target)
            // Write into a temporary file first, then rename it into place
            val tempFile = File(target.parentFile, "${target.name}.download")
            response.source().use { source ->
                tempFile.sink(append = false).buffer().use {
                    it.writeAll(source)
                    it.flush()
                }
            }

            Logger3.log("拷贝完成", url, target)

            // If the rename fails, updateCacheState is skipped and the exception reaches every
            // caller awaiting this Deferred.
            if (!tempFile.renameTo(target)) throw Exception("rename file failed")

            store.updateCacheState(item, target)
            target
        }


    }

    fun fileFor(item: T): File {
        val key= keyOf(item)
        return File(dir, key)
    }

    fun keyOf(item:T)=store.buildCacheKey(item)
    fun urlOf(item:T)=store.getFontUrl(item)

    fun fileExists(item: T): Boolean {
        return fileFor(item).exists()
    }

     /**
      * Expects a key as produced by keyOf, not a URL or file name.
      */
     fun hasDownload(s: String):Boolean {
        return downloads.containsKey(s)
    }



}
