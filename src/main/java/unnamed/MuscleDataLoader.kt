/*
 * Seeds the database with muscle types and muscles read from two bundled JSON assets.
 * runMigrationOnce checks an MMKV flag, opens the database and calls onPostMigrate, which runs
 * importMuscleData inside one Room transaction. importMuscleData stops if material types already
 * exist, then inserts the domestic and then the foreign type lists. For each type, saveMuscleGroup
 * picks the matching muscle list by className, stamps it with that type's data and inserts it. An
 * asset that cannot be read or parsed yields null, and the import then ends without writing
 * anything.
 */
package unnamed

import android.content.Context
import androidx.room.withTransaction
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.LocalMuscleBean
import com.ralbenex.database.bean.LocalMuscleBeanDetail
import com.ralbenex.database.bean.LocalMuscleTypeBean
import com.ralbenex.database.bean.MaterialTypeBean
import com.tencent.mmkv.MMKV
import java.io.InputStreamReader
import java.util.concurrent.CancellationException

class MuscleDataLoader {

    private fun decodeNames(namesRaw: String): String {
        // A null result from format becomes an empty string, so the stored name is never null.
        return TextCodec.format(TextCodec.parse(namesRaw)) ?: ""
    }


    /**
     * Any failure to open, read or parse the asset is logged by safeInvoke and returns null, so
     * importMuscleData stops before inserting.
     */
    private fun readMuscleTypeData(): LocalMuscleTypeBean? {
        return safeInvoke {
            AppUtils.getApplication().assets.open("json/MuscleTypeLocalData.json").use { stream ->
                val jsonString = InputStreamReader(stream).readText()
                GsonHolder.getGson().fromJson(jsonString, LocalMuscleTypeBean::class.java)
            }
        }
    }

    private fun readMuscleData(): LocalMuscleBean? {
        return safeInvoke {
            AppUtils.getApplication().assets.open("json/MuscleLocalData.json").use { stream ->
                val jsonString = InputStreamReader(stream).readText()
                GsonHolder.getGson().fromJson(jsonString, LocalMuscleBean::class.java)
            }
        }
    }

    /**
     * Only Exception is caught; an Error thrown by the action still propagates.
     */
    private fun <T> safeInvoke(action: () -> T?): T? {
        return try {
            action()
        } catch (e: Exception) {
            Logger3.log("test_", e.message, e)
            null
        }
    }

    suspend fun onPostMigrate(database: TelsaTecDatabase) {
        Logger3.log("test_", "onPostMigrate 3 to 4")
        // A failed insert rolls back every earlier insert, so the material type table stays empty
        // and a later call imports again.
        database.withTransaction {
            importMuscleData(database)
        }
        Logger3.log("test_", "onPostMigrate end")
    }

    suspend fun importMuscleData(database: TelsaTecDatabase) {
        val materialTypeDao = database.getMaterialTypeDao()
        val muscleDao = database.getMuscleDao()

        // A non-empty material type table counts as already imported, which prevents duplicate
        // rows on repeated calls.
        if (materialTypeDao.getAll().isNotEmpty()) return
        val muscleTypeData = readMuscleTypeData() ?: return
        // Both assets must load; if either one fails, nothing is written.
        val muscleData = readMuscleData() ?: return

        // The flag is set before the insert so that the stored type rows carry it.
        muscleTypeData.domestic.forEach { it.isDomestic = true }
        materialTypeDao.insert(muscleTypeData.domestic)

        // Domestic types take their muscles only from muscleData.domestic, and foreign types only
        // from muscleData.foreign.
        muscleTypeData.domestic.forEach { typeBean ->
            saveMuscleGroup(
                muscleData.domestic,
                typeBean,
                muscleDao,
                true
            )
        }

        muscleTypeData.foreign.forEach { it.isDomestic = false }
        materialTypeDao.insert(muscleTypeData.foreign)

        muscleTypeData.foreign.forEach { typeBean ->
            saveMuscleGroup(
                muscleData.foreign,
                typeBean,
                muscleDao,
                false
            )
        }
    }

    private suspend fun saveMuscleGroup(
        muscleDetail: LocalMuscleBeanDetail,
        muscleTypeBean: MaterialTypeBean,
        muscleDao: MuscleDao,
        isDomestic: Boolean
    ) {
        // This is true only for the five M class names; F names and unknown names give false.
        val man = setOf("muscleM1","muscleM2","muscleM3","muscleM4","muscleM5")
            .contains(muscleTypeBean.className)

        val names = decodeNames(muscleTypeBean.names)

        // For example, "muscleF3" selects muscleDetail.muscleF3 with man set to false; an unlisted
        // className gives null, so nothing is inserted for that type.
        val list = when (muscleTypeBean.className) {
            "muscleM1" -> muscleDetail.muscleM1
            "muscleM2" -> muscleDetail.muscleM2
            "muscleM3" -> muscleDetail.muscleM3
            "muscleM4" -> muscleDetail.muscleM4
            "muscleM5" -> muscleDetail.muscleM5
            "muscleF1" -> muscleDetail.muscleF1
            "muscleF2" -> muscleDetail.muscleF2
            "muscleF3" -> muscleDetail.muscleF3
            "muscleF4" -> muscleDetail.muscleF4
            "muscleF5" -> muscleDetail.muscleF5
            else -> null
        }

        list?.let {
            it.forEach { item ->
                item.className = muscleTypeBean.className
                // Every item in the group gets the same decoded names string from its type.
                item.name = names
                item.isMan = man
                item.isDomestic = isDomestic
            }

            muscleDao.insertAll(it)
        }
    }

    companion object {

        /**
         * Runs the import at most once; the flag stays unset when the import threw, so a failed
         * import is tried again by a later call.
         */
        suspend fun runMigrationOnce(appContext: Context) {
            val kv = MMKV.defaultMMKV()
            // The class name is the key of the "already migrated" flag
            if (kv.getBoolean(MuscleDataLoader::class.java.name, false)) return
            try {
                val database = TelsaTecDatabase.getDatabase(appContext)
                val loader = MuscleDataLoader()
                loader. onPostMigrate(database)
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine still cancels instead of being logged
                // as a failure.
                if (e is CancellationException) throw e
                Logger3.log("test_", e.message, e)
                return
            }
            // The flag is set whenever onPostMigrate returns, including when importMuscleData
            // returned early because an asset could not be read.
            kv.putBoolean(MuscleDataLoader::class.java.name, true)
        }
    }
}
