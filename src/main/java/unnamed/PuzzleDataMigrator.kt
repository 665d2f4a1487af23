/*
 * Copies bundled puzzle type and texture JSON from the app assets into the Room database once.
 * migrateIfNeeded checks an MMKV boolean keyed by the class name and runs onPostMigrate, which
 * wraps migrateData in a Room transaction. migrateData returns early if the type table already has
 * rows or if either asset cannot be read or parsed, because runSafely logs the error and yields
 * null.
 */
package unnamed

import android.content.Context
import androidx.room.withTransaction
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.LocalPuzzleTextureBean
import com.ralbenex.database.bean.collection.LocalPuzzleTypeBean
import com.tencent.mmkv.MMKV
import java.io.InputStreamReader
import java.util.concurrent.CancellationException

/**
 * 本地拼图模板数据迁移器
 */
class PuzzleDataMigrator {

    private suspend fun migrateData(database: TelsaTecDatabase) {
        val collectionDao = database.getPuzzleTypeDao()
        val maskDao = database.getPuzzleTextureDao()

        // 检查是否已有数据
        val hasCollectionRecord = collectionDao.getAll().isNotEmpty()
        // Any existing type row counts as migrated data, so the texture inserts are skipped too.
        if (hasCollectionRecord) return

        // Both assets are parsed before any insert, so if either one fails, nothing is written.
        val typeBean = readTypeLocalData() ?: return
        val textureBean = readTextureLocalData() ?: return

        // 插入国内数据
        typeBean.domestic.onEach { it.isDomestic = true }.run {
            // The domestic list is tagged isDomestic = true before insertion, and the foreign list
            // false, so one table holds both regions.
            collectionDao.insertAll(this)
        }
        textureBean.domestic.run {
            maskDao.insert(texture)
            maskDao.insert(graffiti)
        }

        // 插入海外数据
        typeBean.foreign.onEach { it.isDomestic = false }.run {
            collectionDao.insertAll(this)
        }
        textureBean.foreign.run {
            maskDao.insert(texture)
            maskDao.insert(graffiti)
        }
    }

    /**
     * 读取本地拼图模版数据
     */
    private fun readTextureLocalData(): LocalPuzzleTextureBean? {
        return runSafely {
            val data = AppUtils.getApplication().assets.open("json/NewPuzzleTextureLocalData.json").use {
                InputStreamReader(it).readText()
            }
            // This return leaves readTextureLocalData with the parsed bean, which is allowed
            // because runSafely is inline.
            return GsonHolder.gson().fromJson<LocalPuzzleTextureBean>(data, LocalPuzzleTextureBean::class.java)
        }
    }

    /**
     * 读取本地模版分类数据
     */
    private fun readTypeLocalData(): LocalPuzzleTypeBean? {
        return runSafely {
            val data = AppUtils.getApplication().assets.open("json/PuzzleTypeLocalData.json").use {
                InputStreamReader(it).readText()
            }
            return GsonHolder.gson().fromJson<LocalPuzzleTypeBean>(data, LocalPuzzleTypeBean::class.java)
        }
    }

    /**
     * Catches any Exception thrown by the block, logs it under "test_" and returns null instead of
     * propagating it.
     */
    private inline fun <T> runSafely(function: () -> T): T? {
        return try {
            function()
        } catch (e: Exception) {
            Logger3.log("test_", e.message, e)
            return null
        }
    }

    suspend fun onPostMigrate(database: TelsaTecDatabase) {
        Logger3.log("test_", "onPostMigrate 3 to 4")
        // If an insert throws inside withTransaction, every row inserted earlier in this run is
        // rolled back.
        database.withTransaction { migrateData(database) }
        Logger3.log("test_", "onPostMigrate end")
    }

    companion object {
        suspend fun migrateIfNeeded(context: Context) {
            val kv = MMKV.defaultMMKV()
            if (kv.getBoolean(PuzzleDataMigrator::class.java.name, false)) return

            try {
                PuzzleDataMigrator().onPostMigrate(TelsaTecDatabase.getDatabase(context))
            } catch (e: Exception) {
                // Cancellation is rethrown so the calling coroutine still stops, while other
                // failures return without setting the flag.
                if (e is CancellationException) {
                    throw e
                }
                // leave the flag unset so a later call retries
                return
            }
            // Reached only when the migration completed, so a failed migration is retried later.
            kv.putBoolean(PuzzleDataMigrator::class.java.name, true)
        }
    }
}
