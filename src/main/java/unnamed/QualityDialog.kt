package unnamed

import android.content.Context
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.exporter.R
import com.ralbenex.exporter.databinding.DialogSaveQualityCustomBinding

/**
 * The custom JPEG quality dialog of the batch export page: the bar starts at [quality], and
 * confirming hands the chosen quality to [onConfirm].
 */
class QualityDialog(
    context: Context,
    private val quality: Int,
    private val onConfirm: (Int) -> Unit,
) : BindingDialog<DialogSaveQualityCustomBinding>(context) {

    override fun getLayoutId(): Int = R.layout.dialog_save_quality_custom

    override fun setupViews() {
        binding.saveProgressBar.setCurrentQuality(quality)
        BaseActivity.setClickListener(binding.cancelButton) { dismiss() }
        BaseActivity.setClickListener(binding.confirmButton) {
            onConfirm(binding.saveProgressBar.getCurrentQuality())
            dismiss()
        }
    }
}
