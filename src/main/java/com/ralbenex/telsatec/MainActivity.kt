package com.ralbenex.telsatec

import android.os.Bundle
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.telsatec.databinding.ActivityMainBinding
import com.ralbenex.telsatec.mainfragment.MainFragment

/**
 * The main screen SplashActivity opens: MainFragment is loaded as the root of its fragment stack
 * (SplashActivity reads it back as topFragment), and a launch from the discount shortcut goes on
 * to the pay page. A BaseActivity, as the pages it hosts take their host to be (the tutorial's
 * start asks for login through it).
 */
class MainActivity : BaseActivity<ActivityMainBinding>() {

    override fun createBinding(inflater: LayoutInflater, bundle: Bundle?): ActivityMainBinding =
        DataBindingUtil.setContentView(this, R.layout.activity_main)

    override fun releaseBinding(binding: ActivityMainBinding) {
        binding.unbind()
    }

    override fun onInitUI(bundle: Bundle?) {
        // A recreated activity gets its fragments back from the saved state.
        if (bundle == null) {
            loadRootFragment(getBinding().container.id, MainFragment())
        }
        ShortcutDispatcherActivity.launchFromShortcut(this)
    }
}
