/*
 * Builds a DrawRenderStack cache key whose key string is fixed, so only requestCode and scene
 * vary.
 */
package unnamed

import com.ralbenex.photoeraser.stack.DrawRenderStack

class EmptyCacheKey(
    key: String,
    requestCode: String,
    scene: Int = 0,
) : DrawRenderStack.CacheBean(key, requestCode, scene) {

    constructor(requestCode: String, scene: Int = 0) : this("EMPTY_CACHE_KEY", requestCode, scene)
}
