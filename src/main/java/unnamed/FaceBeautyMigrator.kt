/*
 * Steps face-beauty parameter data from its stored version to a target version, one step at a
 * time, logging each hop. migrate asks getMigration for a step that starts at the current version,
 * checks that it moves forward, applies it and repeats until the versions match. When
 * findMigration has nothing, getMigration supplies a step to version 0 built on copyWithDefaults.
 */
package unnamed

import android.util.Log
import com.ralbenex.fu.data.source.FaceBeautyParametersData

object FaceBeautyMigrator {
    fun migrate(data: FaceBeautyParametersData, toVersion: Int = 0): FaceBeautyParametersData {
        var gd = data
        // Equal versions return the same instance untouched.
        if (gd.version == toVersion) {
            Log.w("FaceBeautyParametersBean", "data version is same as target version, no need to migrate")
            return gd
        }
        Log.i("FaceBeautyParametersBean", "start migrating data from version ${gd.version} to version $toVersion")
        while (gd.version != toVersion) {
            val it = getMigration(gd.version)
            // Both checks throw IllegalStateException, aborting the whole migration.
            check(it.fromVersion == gd.version) {
                "migration fromVersion must be same as current data version"
            }
            // This forward-only rule keeps the loop from cycling; for example, data at -1 takes
            // the fallback step to 0 and the loop stops.
            check(it.toVersion > gd.version) {
                "migration toVersion must be greater than current data version"
            }
            Log.i("FaceBeautyParametersBean", "migrating data from version ${gd.version} to version ${it.toVersion}")
            gd = it.migrate(gd)
        }
        return gd
    }

    fun copyWithDefaults(data: FaceBeautyParametersData): FaceBeautyParametersData {
        // The data is kept except for its version, which is set to 0.
        return data.copy(version = 0)
    }

    // No migrations are registered.
    fun findMigration(version: Int): DataMigrationStep? {
        return null
    }

    fun getMigration(version: Int): DataMigrationStep {
        return findMigration(version) ?: DataMigrationStep(
            fromVersion = version,
            toVersion = 0,
            ::copyWithDefaults,
        )
    }
}
