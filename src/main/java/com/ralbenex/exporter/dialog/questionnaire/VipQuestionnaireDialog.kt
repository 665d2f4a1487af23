/*
 * Shows a Compose dialog for a saved VIP questionnaire, letting the user fill it out, which
 * records the fill and opens its URL, or skip it. showIfEligible requires VIP status, an unfilled
 * bean with a non-blank url, and either a finished skip countdown or no recent
 * defaultFillInTheTime. It saves the bean before showing, and onDismiss runs on every dismissal.
 */
package com.ralbenex.exporter.dialog.questionnaire

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable

import com.ralbenex.commont.base.dialog.BaseComposeDialog
import com.ralbenex.commont.utils.disposition.VipQuestionnaire

import unnamed.VipManager
import unnamed.VipQuestionnaire

/**
 * VIP问卷弹窗
 * 采用Compose实现，填写问卷和跳过问卷为主要操作
 */
class VipQuestionnaireDialog(
    private val activity: AppCompatActivity,
    private val questionnaire: VipQuestionnaire
) : BaseComposeDialog(activity) {

    @Composable
    override fun Content() {
        // The composable's skip text skips; its fill button (onClose) fills out.
        VipQuestionnaire(
            onSkip = { skipAndDismiss() },
            onClose = { fillOutAndOpen() }
        )
    }

    /** 填写问卷：标记为已填写并打开网址 */
    private fun fillOutAndOpen() {
        // Dismissing first fires the dismiss listener, and fillOut() runs before the URL attempt,
        // so a URL that fails to open still counts as filled.
        dismiss()
        questionnaire.fillOut()
        try {
            val uri = android.net.Uri.parse(questionnaire.url)
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (_: Exception) {
            // 无法打开网址时静默处理
        }
    }

    /** 跳过问卷：关闭弹窗并标记跳过 */
    private fun skipAndDismiss() {
        // Dismissal happens before skip(), so onDismiss runs first.
        dismiss()
        questionnaire.skip()
    }

    companion object {
        /**
         * 尝试显示VIP问卷弹窗
         * 仅当用户为VIP、存在未填写且带有网址的问卷时显示
         * @return 是否成功显示弹窗
         */
        fun showIfEligible(activity: AppCompatActivity, onDismiss: () -> Unit): Boolean {
            if (!VipManager.getInstance().isVip()) return false

            val bean = VipQuestionnaire.loadSaved() ?: return false
            if (bean.fillInTheTime > 0 || bean.url.isBlank()) return false

            if (bean.isSkipping) {
                // Each eligible call while skipping bumps the counter: calls one through seven
                // save and return false, and the eighth resets the state and shows.
                bean.skipSaveTimes += 1
                if (bean.skipSaveTimes >= 8) {
                    bean.isSkipping = false
                    bean.skipSaveTimes = 0
                    bean.isShowed = true
                    bean.save()
                    val dialog = VipQuestionnaireDialog(activity, bean)
                    dialog.show()
                    dialog.setOnDismissListener { onDismiss() }
                    return true
                } else {
                    bean.save()
                    return false
                }
            }

            // Bypassed after a skip countdown; otherwise a set defaultFillInTheTime within
            // 172800000 ms (48 hours) of now blocks showing.
            if (bean.defaultFillInTheTime != 0L && System.currentTimeMillis() - bean.defaultFillInTheTime <= 172800000L) {
                return false
            }

            // 标记已显示并保存
            bean.isShowed = true
            bean.save()

            val dialog = VipQuestionnaireDialog(activity, bean)
            dialog.show()
            dialog.setOnDismissListener { onDismiss() }
            return true
        }
    }
}
