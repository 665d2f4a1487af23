/*
 * Settings page with two switches, HD saving and watermark removal, backed by EffectSettings. The
 * switches are set from the stored values when the view is created, and their checked-change
 * listeners write each new state back. A shared touch listener intercepts presses. When a non-VIP
 * user tries to turn a switch on, the switch stays off until an unlock dialog succeeds. The code
 * then checks the switch, and the listener stores the new state.
 */
package com.ralbenex.beautycamera

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import com.ralbenex.beautycamera.databinding.FragmentResultSettingBinding
import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment
import com.ralbenex.commont.unlock.UnlockHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.BeautyCameraSettings
import unnamed.EffectSettings
import unnamed.VipManager

class ResultSettingFragment :
    BaseViewDataBindingFragment<FragmentResultSettingBinding>(),
    View.OnTouchListener {

    override fun getLayoutId(): Int = R.layout.fragment_result_setting

    override fun onContentCreated(binding: FragmentResultSettingBinding) {
        applyWindowInsets(binding, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        requireBinding().switchHd.isChecked = EffectSettings.isBeautyCameraHdSave()
        requireBinding().switchRemoveWatermark.isChecked = EffectSettings.isBeautyCameraRemoveWatermark()
        return view
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Only ACTION_DOWN on a SwitchCompat is inspected, and any other event returns false and
        // reaches the switch unchanged.
        if (event.actionMasked == MotionEvent.ACTION_DOWN && v is SwitchCompat) {
            if (v.id == R.id.switch_hd) {
                BeautyCameraSettings.INSTANCE.openSettings()
            } else {
                BeautyCameraSettings.INSTANCE.resetSettings()
            }
            // Non-VIP users have to unlock before a switch can be turned on
            if (!v.isChecked && !VipManager.getInstance().isVip()) {
                // Tied to the view lifecycle, so the wait for the dialog is cancelled when the
                // view is destroyed.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    if (UnlockHelper.getInstance().awaitUnlockDialog(this@ResultSettingFragment.requireActivity())) {
                        // Setting the state in code fires the checked-change listener, which saves
                        // it to EffectSettings.
                        v.isChecked = true
                    }
                }

                // Consuming the press keeps the switch from toggling itself before the unlock is
                // decided.
                return true
            }
        }
        // Turning a switch on as a VIP user, and turning any switch off, pass through to the
        // normal toggle.
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initData(savedInstanceState: Bundle?) {
        bindBackClick(requireBinding().ivBack)

        requireBinding().switchHd.setOnCheckedChangeListener { _, state ->
            EffectSettings.setBeautyCameraHdSave(state)
        }
        requireBinding().switchRemoveWatermark.setOnCheckedChangeListener { _, state ->
            EffectSettings.setBeautyCameraRemoveWatermark(state)
        }

        requireBinding().switchHd.setOnTouchListener(this)
        requireBinding().switchRemoveWatermark.setOnTouchListener(this)
    }

    companion object {
        fun newInstance(): ResultSettingFragment {
            val args = Bundle()

            val fragment = ResultSettingFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
