/*
 * Holds a versioned set of beauty-filter parameters with defaults, which it can pass to
 * FaceBeautyMigrator or wrap in a FaceBeautyParametersBean.
 */
package com.ralbenex.fu.data.source

import androidx.annotation.Keep
import java.util.HashMap
import unnamed.FaceBeautyMigrator

/**
 * JvmOverloads gives Java callers a constructor for each leading run of the defaulted parameters.
 */
@Keep
data class FaceBeautyParametersData @JvmOverloads constructor(
    var version: Int = 0,
    var filterName: String = "origin",
    var filterIntensity: Double = 0.0,
    var beautyParameters: HashMap<String, Any> = HashMap(),
) {
    /**
     * 迁移到当前最新版本的参数集合
     */
    fun migrateToCurrentVersion(): FaceBeautyParametersData {
        // Passes this instance itself, not a copy.
        return FaceBeautyMigrator.migrate(this)
    }

    fun toFaceBeautyParametersBean(): FaceBeautyParametersBean {
        return FaceBeautyParametersBean().apply {
            // The qualified this is needed because plain this inside apply means the new bean.
            parametersData = this@FaceBeautyParametersData
        }
    }
}
