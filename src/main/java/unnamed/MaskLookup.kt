/*
 * Resolves the MaskMaterialDrawBean whose bean id matches a MaskBean within the OverlayerMask list
 * for that bean's class name, selecting that class key first. findMask only forwards to
 * findMaskWithTimeout. That function looks once, and on a miss suspends until the mask's item list
 * is non-empty before looking again.
 */
package unnamed

import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.util.fastFirst
import com.ralbenex.database.bean.MaskBean
import com.ralbenex.newphotofix.controller.overlayer.OverlayerMask
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout

suspend fun findMask(
    mask: OverlayerMask,
    bean: MaskBean
): MaskMaterialDrawBean {

    return findMaskWithTimeout(
        mask,
        bean
    )
}

suspend fun findMaskWithTimeout(
    mask: OverlayerMask,
    bean: MaskBean
): MaskMaterialDrawBean {

    // Throws TimeoutCancellationException if the lookup, including the wait below, runs past 2000
    // ms.
    return withTimeout(2_000) {

        // 1️⃣ 立即查找一次
        mask.selectKey(bean.className)

        val maskMap = mask.itemsByClassName

        val immediate = maskMap[bean.className]
            ?.takeIf { it.isNotEmpty() }
            ?.firstOrNull { it.bean.id == bean.id }

        if (immediate != null) {
            return@withTimeout immediate
        }

        // 2️⃣ 等待 Compose snapshot 变化
        snapshotFlow { mask.maskItems.isNotEmpty() }
            .first { it }

        // 3️⃣ 再查一次
        val list = maskMap[bean.className]
        mask.selectKey(bean.className)

        // Throws if the class has no list or no entry with this id.
        requireNotNull(list).fastFirst { it.bean.id == bean.id }
    }
}
