/*
 * Shows a closable questionnaire dialog whose texts, link and copyable contact details come from a
 * QuestionnaireBean. The companion's showIfNeeded decides whether to show it by checking the saved
 * VIP questionnaire, the configured bean, the ID already shown and the bean's own validation, and
 * records the ID once the dialog is up. initView binds each text view to its language bean, hides
 * views with empty beans, and wires close, start and long-press handlers. Closing and starting
 * both end in cancel(), which is what triggers the caller's onDismiss callback. shouldShow runs
 * the same gating without the VIP check and without showing anything or recording the ID.
 */
package com.ralbenex.exporter.dialog.questionnaire

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.dialog.BaseDialog
import com.ralbenex.commont.utils.disposition.QuestionnaireBean
import com.ralbenex.commont.utils.disposition.QuestionnaireLanguageBean
import com.ralbenex.commont.utils.disposition.VipQuestionnaire
import com.ralbenex.exporter.R
import com.ralbenex.exporter.databinding.DialogQuestionnaireBinding
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

import unnamed.DensityUtils
import unnamed.EffectSettings
import unnamed.ErrorLogger
import unnamed.QuestionnaireUtils
import unnamed.ToastUtils

/**
 * 问卷弹窗 Dialog
 *
 * 基于 XML 布局实现，可关闭
 */
class QuestionnaireDialog(
    private val activity: AppCompatActivity,
    private val questionnaire: QuestionnaireBean
) : BaseDialog<DialogQuestionnaireBinding>(activity) {

    /**
     * Builds a white MaterialShapeDrawable with all four corners rounded by 14dp, converted to
     * pixels for the current density.
     */
    override fun getBackgroundDrawable(): Drawable {
            val radius = DensityUtils.dpToPx(context, 14f).toFloat()
            return MaterialShapeDrawable().apply {
                fillColor = ColorStateList.valueOf(Color.WHITE)
                shapeAppearanceModel = ShapeAppearanceModel.builder()
                    .setTopLeftCorner(CornerFamily.ROUNDED, radius)
                    .setTopRightCorner(CornerFamily.ROUNDED, radius)
                    .setBottomRightCorner(CornerFamily.ROUNDED, radius)
                    .setBottomLeftCorner(CornerFamily.ROUNDED, radius)
                    .build()
            }
        }

    override fun getLayoutId(): Int = R.layout.dialog_questionnaire

    /**
     * Each info line displays title and content combined, while the long-press handlers copy only
     * the content part.
     */
    override fun initView() {
        binding.apply {
            bindText(titleText, questionnaire.title)
            bindText(contentText, questionnaire.content) { replaceAppName(it) }
            bindText(whatsAppText, QuestionnaireUtils.combine(questionnaire.infoOneTitle, questionnaire.infoOneContent))
            bindText(emailText, QuestionnaireUtils.combine(questionnaire.infoTwoTitle, questionnaire.infoTwoContent))
            bindText(startButton, questionnaire.ok)
        }

        BaseActivity.setClickListener(binding.closeButton) { onCloseClick(it) }
        BaseActivity.setClickListener(binding.startButton) { openUrlAndClose(it) }

        binding.whatsAppText.setOnLongClickListener { onInfoOneLongClick(it) }
        binding.emailText.setOnLongClickListener { onInfoTwoLongClick(it) }
    }

    private fun onCloseClick(view: View) {
        cancel()
    }

    /**
     * Any exception from parsing or starting the view intent is logged and the dialog is still
     * cancelled; only a missing url skips the cancel.
     */
    private fun openUrlAndClose(view: View) {
        try {
            // 没有链接时直接返回，弹窗保持打开
            val url = questionnaire.url?.getSource() ?: return
            activity.startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)))
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        cancel()
    }

    /**
     * A view is shown only when its bean is non-null and not empty per QuestionnaireUtils; the
     * transform receives the raw source, which may be null, and defaults to identity.
     */
    private fun bindText(
        view: TextView,
        bean: QuestionnaireLanguageBean?,
        transform: (String?) -> String? = { it }
    ) {
        if (bean != null && !QuestionnaireUtils.isEmpty(bean)) {
            view.setVisibility(View.VISIBLE)
            view.setText(transform(bean.getSource()))
        } else {
            view.setVisibility(View.GONE)
        }
    }

    /**
     * 将内容中首个默认 App 名称替换为当前 App 名称
     */
    private fun replaceAppName(source: String?): String? {
        // Case-sensitive and first match only, so "TelsaTec x TelsaTec" gets just its first
        // occurrence replaced; a null source stays null.
        return source?.replaceFirst("TelsaTec", AppUtils.getAppName(), false)
    }

    // 第一条信息长按复制
    private fun onInfoOneLongClick(view: View): Boolean {
        val info = questionnaire.infoOneContent?.getSource()
        return copyToClipboard(info)
    }

    // 第二条信息长按复制
    private fun onInfoTwoLongClick(view: View): Boolean {
        val info = questionnaire.infoTwoContent?.getSource()
        return copyToClipboard(info)
    }

    /**
     * Returning false for null or blank text leaves the long press unconsumed; on success the
     * copied text itself is shown in a long toast.
     */
    private fun copyToClipboard(text: String?): Boolean {
        if (text.isNullOrBlank()) return false
        return try {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Label", text)
            clipboard.setPrimaryClip(clip)
            ToastUtils.show(activity, text, Toast.LENGTH_LONG)
            true
        } catch (e: Exception) {
            ErrorLogger.log(e)
            false
        }
    }

    companion object {
        /**
         * 弹出问卷弹窗的启动入口
         *
         * 同一个 ID 只展示一次
         * 返回是否已弹出
         */
        fun showIfNeeded(activity: AppCompatActivity, onDismiss: (() -> Unit)? = null): Boolean {
            // VIP 问卷处于展示状态时不弹出
            val vipBean = VipQuestionnaire.loadSaved()
            // An active VIP questionnaire takes priority, so this dialog yields and reports that
            // nothing was shown.
            if (vipBean?.isShow() == true) {
                return false
            }

            val bean = EffectSettings.getQuestionnaire() ?: return false
            if (!bean.isShow) return false

            // 已展示过的问卷不再重复弹
            if (EffectSettings.getQuestionnaireId() == bean.id) return false

            // The cheaper checks run first, and validate() is reached only for a shown,
            // not-yet-displayed bean.
            if (!bean.validate()) return false

            val dialog = QuestionnaireDialog(activity, bean)
            dialog.show()
            // The listener is attached to cancel events, which both close and start buttons raise
            // through cancel().
            dialog.setOnCancelListener { onDismiss?.invoke() }

            // 记录已展示的 ID，避免重复展示
            EffectSettings.setQuestionnaireId(bean.id)
            // The ID is saved only after show(), so a later call with the same bean ID stops at
            // the ID check above.
            return true
        }

        /**
         * Side-effect free: it mirrors showIfNeeded's checks except the VIP one and neither shows
         * the dialog nor saves the ID.
         */
        fun shouldShow(activity: AppCompatActivity): Boolean {
            val bean = EffectSettings.getQuestionnaire() ?: return false
            if (!bean.isShow) return false
            if (EffectSettings.getQuestionnaireId() == bean.id) return false
            if (!bean.validate()) return false
            return true
        }
    }
}
