/*
 * Seeds the Room database once with background records parsed from two bundled JSON assets.
 * initialize checks an MMKV flag keyed by the class name, runs importInTransaction, which wraps
 * importBackgrounds in a Room transaction, and then sets the flag. importBackgrounds reads both
 * assets through runSafely, so a missing or unparsable asset makes it return before any insert.
 * Each background row is written twice, once with isDomestic true and once with it false.
 */
package unnamed

import android.content.Context
import androidx.room.withTransaction
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.LocalBGBean
import com.ralbenex.database.bean.LocalIEBGBean
import com.tencent.mmkv.MMKV
import java.io.InputStreamReader
import java.util.concurrent.CancellationException

class LocalBackgroundImporter {

    // Seeds the database from the bundled JSON assets; does nothing if ids are already stored.
    private suspend fun importBackgrounds(
        database: TelsaTecDatabase
    ) {
        val fontDao = database.getBackgroundIdDao()
        // Stored (domestic) ids mean an earlier import finished, so a second run adds no duplicates.
        if (fontDao.getIds(true).isNotEmpty()) return
        val ieBgLocalData = loadIeBgLocalData() ?: return
        val bgLocalData = loadBgLocalData() ?: return
        val bgDao = database.getBackgroundDao()
        // Ids take their isDomestic flag from the list they came from before both lists are
        // stored.
        ieBgLocalData.domestic.forEach { item ->
            item.isDomestic = true
        }
        ieBgLocalData.foreign.forEach { item ->
            item.isDomestic = false
        }
        fontDao.insertIds(ieBgLocalData.domestic)
        fontDao.insertIds(ieBgLocalData.foreign)
        // These categories are not imported from the bundled data
        val excluded = listOf("Color", "Import")
        for ((key, list) in bgLocalData.entries) {
            if (key in excluded) continue
            BackgroundUtils.prepare(list)
            list.forEach { item ->
                item.type = key
                item.isDomestic = true
            }
            // The same objects are inserted, mutated in place, then inserted again, giving a
            // domestic and a foreign row per item; the flip must come between the two inserts.
            bgDao.insertAll(list)
            list.forEach { it.isDomestic = false }
            bgDao.insertAll(list)
        }
        // Defaults are inserted as loaded, then flagged domestic and inserted a second time.
        val defaults = BackgroundUtils.load(false)
        bgDao.insertAll(defaults)
        defaults.forEach { it.isDomestic = true }
        bgDao.insertAll(defaults)
    }

    fun loadBgLocalData(): LocalBGBean? = runSafely {
        AppUtils.getApplication().assets.open("json/BGLocalData.json").use { stream ->
            val gson = GsonHolder.gson()
            val reader = gson.newJsonReader(InputStreamReader(stream))
            reader.use { gson.fromJson<LocalBGBean>(reader, LocalBGBean::class.java) }
        }
    }

    fun loadIeBgLocalData(): LocalIEBGBean? = runSafely {
        AppUtils.getApplication().assets.open("json/IEBGLocalData.json").use { stream ->
            val gson = GsonHolder.gson()
            val reader = gson.newJsonReader(InputStreamReader(stream))
            reader.use { gson.fromJson<LocalIEBGBean>(reader, LocalIEBGBean::class.java) }
        }
    }

    /**
     * Any Exception is logged and turned into null, which the loaders' callers treat as "nothing
     * to import".
     */
    inline fun <T> runSafely(function: () -> T): T? {
        return try {
            function()
        } catch (e: Exception) {
            Logger3.error("test_", e.message, e)
            null
        }
    }

    suspend fun importInTransaction(database: TelsaTecDatabase) {
        // If any insert throws, all writes roll back, so the id check on a later run still finds
        // the table empty.
        database.withTransaction {
            importBackgrounds(database)
        }
    }

    companion object {
        suspend fun initialize(context: Context) {
            val kv = MMKV.defaultMMKV()
            val key = LocalBackgroundImporter::class.java.name
            if (kv.getBoolean(key, false)) return
            try {
                val importer = LocalBackgroundImporter()
                val db = TelsaTecDatabase.getDatabase(context)
                importer.importInTransaction(db)
            } catch (error: Exception) {
                // Cancellation is rethrown so the coroutine stops; other failures are swallowed.
                if (error is CancellationException) throw error
            }
            // Reached after success or a swallowed failure, so later calls return at the flag
            // check either way.
            kv.putBoolean(key, true)
        }
    }
}
