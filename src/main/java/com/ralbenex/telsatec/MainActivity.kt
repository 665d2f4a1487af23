package com.ralbenex.telsatec

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.ralbenex.telsatec.databinding.ActivityMainBinding
import com.ralbenex.telsatec.mainfragment.MainFragment
import me.yokeyword.fragmentation.SupportActivity

/**
 * The main screen SplashActivity opens: MainFragment is loaded as the root of its fragment stack
 * (SplashActivity reads it back as topFragment), and a launch from the discount shortcut goes on
 * to the pay page.
 */
class MainActivity : SupportActivity() {

    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            loadRootFragment(binding.container.id, MainFragment())
        }
        ShortcutDispatcherActivity.launchFromShortcut(this)
    }
}
