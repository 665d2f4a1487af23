/*
 * Builds an inpainting request body and assembles an image loader whose disk cache sits under the
 * app cache directory. requestAi puts a provider and a key factory into the loader's component
 * registry through configureClient. It also hands the loader a lazily created disk cache, which
 * createCacheClient builds inside the folder from getCacheDirectory. buildInpaintRequest is
 * separate from the loader and only turns image strings and a size into a request.
 */
package unnamed

import coil3.disk.DiskCache
import coil3.ImageLoader
import coil3.ComponentRegistry
import android.content.Context
import com.telsatec.aicore.model.AiRequestBody
import com.telsatec.aicore.model.ControlNet
import okio.Path.Companion.toOkioPath
import java.io.File

const val CACHE_FOLDER = "AiExtension"

private fun createCacheClient(context: Context): DiskCache {
  val cache = DiskCache
    .Builder()
    .directory(getCacheDirectory(context).resolve(CACHE_FOLDER).toOkioPath())
    .build()

  // Empties whatever the shared folder already holds, so each newly created cache starts without
  // entries.
  cache.clear()
  return cache
}

private fun configureClient(
  client: AiExtensionProvider,
  interceptor: KeyFactory,
  registry: ComponentRegistry.Builder
) {
  registry.add(client, AspectRatio::class)
  registry.add(interceptor, AspectRatio::class)
}

fun buildInpaintRequest(
  promptMove: Boolean,
  width: Int,
  height: Int,
  vararg imgs: String
): AiRequestBody? {
  // Strings come as image and mask pairs: two give one unit and four give two. Any other count,
  // such as three, goes to Preconditions3.fail and the function returns null.
  if (imgs.size != 2 && imgs.size != 4) {
    Preconditions3.fail("imgs size must be 2 or 4")
    return null
  }
  val units = ArrayList<ControlNet>()
  units.add(
    ControlNet(
      enabled = true,
      imageUrl = imgs.first(),
      mask = imgs[1],
      module = "inpaint_only+lama",
      model = "control_v11p_sd15_inpaint [ebff9138]",
      resize_mode = "Resize and Fill",
      lowvram = true,
      weight = 2,
      save_detected_map = false
    )
  )
  // With four strings, the first unit keeps its image and mask, drops its model and switches to
  // reference_only. The second pair, imgs[2] with mask imgs[3], becomes the inpaint unit.
  if (imgs.size == 4) {
    units.first().model = null
    units.first().module = "reference_only"
    units.add(
      ControlNet(
        enabled = true,
        imageUrl = imgs[2],
        mask = imgs.last(),
        module = "inpaint_only+lama",
        model = "control_v11p_sd15_inpaint [ebff9138]",
        resize_mode = "Resize and Fill",
        lowvram = true,
        weight = 2,
        save_detected_map = false,
      )
    )
  }

  // Only the first string is sent as the init image, and queue follows promptMove.
  return AiRequestBody(
    queue = promptMove,
    oss_io = true,
    prompt = " ",
    negative_prompt = "(worst quality:1.5), (low quality: 1.5), (weird anatomy:1.3),  (inserted  face:1.3), (one body with two heads:1.3),(one arm with two hands:1.3), (one arm with two hands:1.3), (one hand with six fingers:1.3), bad hands, (extra hands:1.0),  (fused fingers:1.0), bad arms, (distorted arms:1.2), extra arms, fused arms, extra legs, liquid hands, hollow limbs, breasts, oversized head , extra body, full nudity, extra navel repetitive, ugly, worst face, (bad and mutated hands: 1.3), horror, (bad hands), (missing fingers), multiple limbs, (ugly fingers:1.0), (extra legs: 1.4), (deformed fingers: 1.2), (long fingers: 1.2), bad hands, extra legs, (unrealistic scenes), (extra fingers:1.3), watermark",
    steps = 28,
    width = width,
    height = height,
    seed = -1,
    cfg_scale = 7f,
    denoising_strength = 1f,
    batch_size = 1,
    sampler_index = "DPM++ 2M Karras",
    mask_blur = 10,
    restore_faces = false,
    init_images = listOf(imgs.first()),
    interrogate = null,
    control_net = units,
  )
}

fun requestAi(context: Context, client: Any?): ImageLoader {
  val provider = AiExtensionProvider(client)
  val keyFactory = KeyFactory()
  // The lazy holds off createCacheClient and its clear until the loader first reads
  // diskCache::value, and later reads get the same instance.
  val diskCache = lazy { createCacheClient(context) }
  return context
    .newImageLoader { configureClient(provider, keyFactory, this) }
    .diskCache(diskCache::value)
    .build()
}

fun getCacheDirectory(context: Context): File {
  val cacheDir = context.cacheDir
  // The result of mkdirs is ignored, so the File is returned even if creation fails.
  cacheDir.mkdirs()
  return cacheDir
}
