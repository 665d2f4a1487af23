/*
 * Saves a Bitmap to the inherited cache under an existing or freshly generated key; loading yields
 * null while the key is blank.
 */
package unnamed

import android.graphics.Bitmap

class BitmapStore(cacheName: String ,cacheKey:String="") : CacheDiskBean<Bitmap>(cacheName,cacheKey){

      override fun storeValue(value: Bitmap) {
        val key=getOrGenerateCacheKey()
        cacheBean.putBitmap(key,value)
      }

    override fun loadValue(): Bitmap? {
        return if(isCacheKeyBlank()) {
            null
        } else {
            cacheBean.getBitmap(cacheKey)
        }
    }
}
