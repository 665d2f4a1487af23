/*
 * Builds analytics bundles for in-app purchase results, combining country, purchase source, device
 * brand, theme id and outcome into several &-joined strings. Callers set a source code or label
 * and an optional detail before a purchase. reportSuccess or reportFailure then sends the event
 * with those values.
 */
package unnamed

import android.os.Bundle
import com.ralbenex.analytics.ip.IpBean
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object InAppPurchaseTracker : ActionBase, BundleWriter, ActionBundleSource {
    override val actionName: String = "NewInAppPurchase"
    val eventLabel: String = ""
    private var isMember = false
    private var sourceCode: Int = -1
    private var sourceLabel: String = "None"
    var lastSourceCode: Int = -1
    var lastDetail: String? = null
    var lastDetailSource: String? = null

    fun fillPurchaseBundle(isSuccess: Boolean, themeId: String, bundle: Bundle) {
        val ip = IpBean.getCurrentCountry()
        val source = describeSource()
        val result = if (isSuccess) "成功" else "失败"

        // Details joins five parts as country&source&brand&theme&result; the Summary fields below
        // keep subsets of these parts.
        bundle.putString("Details", joinParts(ip, source, AppFeatures.getDeviceBrand(), themeId, result))

        putBaseParams(bundle)
        putExtraParams(bundle)
        putDeviceParams(bundle)

        bundle.putString("Summary_F", joinParts(source, result))
        bundle.putString(
            "Summary_M",
            joinParts(source, AppFeatures.getDeviceBrand(), themeId, result)
        )
        bundle.putString("Summary", joinParts(AppFeatures.getDeviceBrand(), themeId, result))

        bundle.putString("SourcePage", source)
        // ErrorCode is added only on failure, and only when getLimit, given the theme and a
        // three-second duration, returns non-null.
        if (!isSuccess) {
            getErrorCode(themeId)?.let {
                bundle.putString("ErrorCode", it.toString())
            }
        }
    }

    fun getErrorCode(themeId: String): Int? {
        return VipManager.getInstance().getLimit(themeId, 3.toDuration(DurationUnit.SECONDS))
    }

    override fun isIgnored(): Boolean = false

    override fun premiumStatus(): String = if (isMember) "会员" else "非会员"

    @JvmStatic
    fun noop() {
        // Intentionally empty.
    }

    fun onVipChanged(isMember: Boolean) {}

    private fun joinParts(vararg parts: String): String = parts.joinToString("&")

    fun describeSource(): String {
        val sourceLabel = when (sourceCode) {
            0 -> "入口->首页(会员权益)"
            1 -> "入口->个人中心"
            // Code 2 is the free-form label from setSourceLabel followed by the recorded action
            // trace.
            2 -> sourceLabel + "->" + ActionRecorder.instance.getActionTrace()
            3 -> "黑白照上色"
            4 -> "清晰度修复"
            5 -> "视频帧率"
            6 -> "视频分辨率"
            7 -> "图片尺寸"
            8 -> "图片质量"
            9 -> "图片分享"
            10 -> "获取更多云存储"
            11 -> "入口->首页(Pro标识)"
            12 -> "美颜相机"
            13 -> "入口->图片导出页(立即开通)"
            14 -> "入口->视频导出页(立即开通)"
            15 -> "入口->开屏订阅页"
            16 -> "入口->相册后弹订阅页"
            17 -> "AI扩展->次数"
            18 -> "AI扩展->排队"
            19 -> "AI绘画->次数"
            20 -> "AI绘画->排队"
            21 -> "拼图->布局"
            22 -> "拼图->背景"
            23 -> "AI换发->排队"
            24 -> "AI换发->一键生成次数"
            25 -> "AI换发->自定义"
            26 -> "AI换发->素材"
            27 -> "入口->欢迎页"
            28 -> "入口->三屏"
            else -> "新三联屏"
        }


        // The detail is appended only if it was set while the same label and code were current.
        // For example, setSourceCode(1) then setDetail("x") gives the code-1 text followed by
        // "->x", but a later setSourceCode(3) drops the detail.
        return if (lastDetail != null && lastDetailSource == this.sourceLabel && lastSourceCode == sourceCode) {
            val lastDetail = lastDetail ?: return sourceLabel
            return "$sourceLabel->$lastDetail"
        } else {
            sourceLabel
        }
    }

    fun setSourceCode(sourceCode: Int) {
        this.sourceCode = sourceCode
    }

    fun setMember(isMember: Boolean) {
        this.isMember = isMember
    }

    fun setSourceLabel(sourceLabel: String) {
        // Choosing a label forces code 2 and discards any detail recorded for the previous source.
        this.sourceCode = 2
        this.sourceLabel = sourceLabel
        this.lastDetail = null
    }

    fun setDetail(detail: String?) {
        // Snapshots the current code and label so describeSource can tell whether the detail still
        // applies.
        this.lastSourceCode = sourceCode
        this.lastDetail = detail
        this.lastDetailSource = sourceLabel
    }

    fun trackPurchase(themeId: String, isSuccess: Boolean) {
        report {
            fillPurchaseBundle(isSuccess, themeId, it)
        }
    }

    fun reportFailure(id: String?) {
        // A null id reports nothing.
        val notNullId = id ?: return
        trackPurchase(notNullId, isSuccess = false)
    }

    fun reportSuccess(id: String?) {
        val notNullId = id ?: return
        trackPurchase(notNullId, isSuccess = true)
    }
}
