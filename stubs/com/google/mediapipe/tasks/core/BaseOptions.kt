// Stand-in for MediaPipe's com.google.mediapipe.tasks.core.BaseOptions (tasks-vision is not served
// here): keeps the model path the callers set.
package com.google.mediapipe.tasks.core

class BaseOptions private constructor(val modelAssetPath: String?) {
    class Builder {
        private var modelAssetPath: String? = null
        fun setModelAssetPath(path: String): Builder = apply { modelAssetPath = path }
        fun build(): BaseOptions = BaseOptions(modelAssetPath)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
