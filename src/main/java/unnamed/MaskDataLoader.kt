/*
 * Seeds the mask type and mask region tables once from two bundled JSON assets parsed with Gson.
 * initialize checks an MMKV flag keyed by the class name and runs applyMasks inside a Room
 * transaction. It sets the flag only when the type table ends up non-empty. applyMasks writes
 * domestic types, then domestic regions, then foreign types, then foreign regions. It tags each
 * row's isDomestic and copies each region group's map key into className.
 */
package unnamed

import android.content.Context
import androidx.room.withTransaction
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.LocalMaskRegionBean
import com.ralbenex.database.bean.LocalMaskTypeBean
import com.tencent.mmkv.MMKV
import java.io.InputStreamReader
import java.util.concurrent.CancellationException

class MaskDataLoader {
    /**
     * 初始化静态数据
     */
    suspend fun applyMasks(database: TelsaTecDatabase) {
        val maskTypeDao = database.getMaskTypeDao()
        val maskDao = database.getMaskDao()
        // Any existing type row means seeding already happened, so the method stops without
        // reading the assets; the region table is not checked.
        if (maskTypeDao.getAll().isNotEmpty()) return

        // Both assets are parsed before the first insert, so if either fails to parse nothing is
        // written.
        val maskTypes = loadMaskTypes() ?: return
        val maskRegions = loadMaskRegions() ?: return

        maskTypes.domestic.forEach { it.isDomestic = true }
        maskTypeDao.insert(maskTypes.domestic)

        // Regions arrive grouped under a map key; that key becomes each region's className before
        // the group is inserted in one call.
        maskRegions.domestic.forEach { maskTypeWithRegions ->
            maskTypeWithRegions.value.forEach { data ->
                data.className = maskTypeWithRegions.key
                data.isDomestic = true
            }
            maskDao.insertAll(maskTypeWithRegions.value)
        }

        maskTypes.foreign.forEach { it.isDomestic = false }
        maskTypeDao.insert(maskTypes.foreign)

        maskRegions.foreign.forEach { maskTypeWithRegions ->
            maskTypeWithRegions.value.forEach { data ->
                data.className = maskTypeWithRegions.key
                data.isDomestic = false
            }
            maskDao.insertAll(maskTypeWithRegions.value)
        }
    }

    suspend fun applyInTransaction(database: TelsaTecDatabase) {
        // Because the work runs inside withTransaction, an exception partway through rolls back
        // the inserts already made, so a retry starts from the same empty tables.
        database.withTransaction {
            applyMasks(database)
        }
    }

    private fun loadMaskTypes(): LocalMaskTypeBean? = runSafely {
        AppUtils.getApplication().assets.open("json/MaskTypeLocalData.json").use { ins ->
            with(GsonHolder.getGson()) {
                newJsonReader(InputStreamReader(ins)).use { jsonReader ->
                    fromJson(jsonReader, LocalMaskTypeBean::class.java)
                }
            }
        }
    }

    private fun loadMaskRegions(): LocalMaskRegionBean? = runSafely {
        AppUtils.getApplication().assets.open("json/MaskLocalData.json").use { ins ->
            with(GsonHolder.getGson()) {
                newJsonReader(InputStreamReader(ins)).use { jsonReader ->
                    fromJson(jsonReader, LocalMaskRegionBean::class.java)
                }
            }
        }
    }

    /**
     * Any Exception from the block is logged and turned into null, which applyMasks treats as a
     * reason to return without inserting.
     */
    private inline fun <T> runSafely(function: () -> T): T? {
        return try {
            function.invoke()
        } catch (e: Exception) {
            LogUtils2.error("test_", e.message, e)
            null
        }
    }


    companion object {
        suspend fun initialize(context: Context) {
            val mmkv = MMKV.defaultMMKV()
            // The flag key is this class's fully qualified name, and a missing key reads as false.
            val exist = mmkv.getBoolean(MaskDataLoader::class.java.name, false)
            if (exist) return
            // Cancellation is rethrown so the coroutine still stops; any other failure is
            // logged and leaves the flag unset so a later start tries again.
            try {
                TelsaTecDatabase.getDatabase(context).let {
                    MaskDataLoader().applyInTransaction(it)
                    // An empty type table means an asset failed to load; keep the flag unset.
                    if (it.withTransaction { it.getMaskTypeDao().getAll().isEmpty() }) return
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                LogUtils2.error("test_", e.message, e)
                return
            }
            // Reached only once the type table holds data, so seeding is not attempted again.
            mmkv.putBoolean(MaskDataLoader::class.java.name, true)
        }
    }
}
