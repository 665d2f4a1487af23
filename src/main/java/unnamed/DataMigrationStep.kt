package unnamed

import com.ralbenex.fu.data.source.FaceBeautyParametersData

/**
 * One step of [FaceBeautyMigrator]: turns data of [fromVersion] into data of [toVersion].
 */
class DataMigrationStep(
    val fromVersion: Int,
    val toVersion: Int,
    val migrate: (FaceBeautyParametersData) -> FaceBeautyParametersData,
)
