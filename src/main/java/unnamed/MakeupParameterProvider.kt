package unnamed

/** Hands the makeup render task the configs to draw for a render context. */
interface MakeupParameterProvider {
    suspend fun provideParameter(context: ProcessResult): MakeupTaskParam
}
