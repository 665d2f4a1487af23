/*
 * Hands the render task the config map given at construction, wrapped in a MakeupTaskParam; the
 * incoming ProcessResult is ignored.
 */
package com.ralbenex.bodybeautify.controller.makeup

import androidx.collection.IntObjectMap
import com.ralbenex.makeup.sdk.config.MakeupConfig
import unnamed.MakeupTaskParam
import unnamed.MakeupParameterProvider
import unnamed.ProcessResult

class MakeupConfigStage(
    private val configs: IntObjectMap<MakeupConfig>
) : MakeupParameterProvider {

    override suspend fun provideParameter(receiver: ProcessResult): MakeupTaskParam {
        return MakeupTaskParam(
            makeupConfigMap = configs
        )
    }

}
