/*
 * Seeds a sticker id table once from a bundled JSON asset. migrateOnce reads an MMKV boolean keyed
 * by the class name, runs onPostMigrate inside a Room transaction, and sets the flag only when no
 * exception escapes. insertStickers does nothing if the table already has rows or the asset can't
 * be read, otherwise tags each row by its source list and inserts both lists.
 */
package unnamed

import android.content.Context
import androidx.room.withTransaction
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.LocalStickerIdBean
import com.tencent.mmkv.MMKV
import java.io.InputStreamReader
import java.util.concurrent.CancellationException

class StickerIdMigration {

    // Seeds the sticker id table from the bundled asset when it is still empty
    private suspend fun insertStickers(database: TelsaTecDatabase) {
        val maskTypeDao = database.getStickersIdDao()
        val ids = maskTypeDao.getAll()
        // Any existing row means seeding already happened, so a rerun never duplicates rows.
        if (ids.isNotEmpty()) {
            return
        }
        val localData = loadLocalStickerIds()
        // A missing or unparsable asset leaves the table empty, yet migrateOnce still sets its
        // flag because no exception escapes.
        if (localData == null) {
            return
        }
        // isDomestic comes from the list a bean sits in, overwriting whatever the JSON held.
        localData.domestic.forEach {
            it.isDomestic = true
        }
        localData.foreign.forEach {
            it.isDomestic = false
        }
        maskTypeDao.insertList(localData.domestic)
        maskTypeDao.insertList(localData.foreign)
    }

    private fun loadLocalStickerIds(): LocalStickerIdBean? {
        return try {
            val stream = AppUtils.getApplication().assets.open("json/StickerIdLocalData.json")
            // use closes the asset stream even when parsing throws.
            stream.use {
                val text = InputStreamReader(it).readText()
                GsonHolder.getGson().fromJson(text, LocalStickerIdBean::class.java)
            }
        } catch (e: Exception) {
            LogUtils2.log("test_", e.message, e)
            null
        }
    }

    suspend fun onPostMigrate(database: TelsaTecDatabase) {
        LogUtils2.log("test_", "onPostMigrate 3 to 4")
        // Both inserts share one transaction, so a failure leaves neither list written.
        database.withTransaction {
            insertStickers(database)
        }
        LogUtils2.log("test_", "onPostMigrate end")
    }

    fun <T> safeCall(function: () -> T): T? {
        return try {
            function.invoke()
        } catch (e: Exception) {
            LogUtils2.log("test_", e.message, e)
            null
        }
    }

    companion object {
        // Runs the migration only once; the flag is set only after the migration succeeded
        suspend fun migrateOnce(context: Context) {
            val kv = MMKV.defaultMMKV()
            val key = StickerIdMigration::class.java.name
            if (kv.getBoolean(key, false)) {
                return
            } else {
                try {
                    StickerIdMigration().onPostMigrate(TelsaTecDatabase.getDatabase(context))
                } catch (ce: CancellationException) {
                    // Cancellation is rethrown so the coroutine stops and the flag stays unset.
                    throw ce
                } catch (e: Exception) {
                    LogUtils2.log("test_", e.message, e)
                    // Returning here skips putBoolean, so the next call retries the migration.
                    return
                }
            }
            kv.putBoolean(key, true)
        }
    }

}
