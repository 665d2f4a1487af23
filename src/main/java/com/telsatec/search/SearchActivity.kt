/*
 * Hosts the search screen as a Compose view inside the base activity and shares one
 * SearchViewModel with it. The activity passes itself to SearchScreen. It registers an
 * activity-result launcher in onCreate, forwards each result to the view model, and logs whether
 * handling succeeded or failed.
 */
package com.telsatec.search

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import com.ralbenex.commont.base.activity.BaseComposeActivity
import unnamed.Logger3

class SearchActivity : BaseComposeActivity() {

    private val viewModel: SearchViewModel by viewModels()

    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var activityResultLauncher: ActivityResultLauncher<Intent>

    @Composable
    fun Content() {
        SearchScreen(modifier = Modifier.fillMaxSize(), viewModel, this)
    }

    /**
     * runCatching catches any exception thrown by the view model's handler, so a failing result is
     * logged instead of crashing the activity.
     */
    private fun onRouteActivityResult(result: ActivityResult) = runCatching {
        viewModel.onActivityResult(result)
    }.onFailure {
        Logger3.e3("onRouteActivityResult error", it)
    }.onSuccess {
        Logger3.e3("onRouteActivityResult success")
    }

    override fun getPageTitle(): String {
        return "搜索界面"
    }

    override fun createComposeView(inflater: LayoutInflater, savedInstanceState: Bundle?): ComposeView {
        val container = ComposeView(this)
        // The same view is set as the activity's content and also returned to the caller.
        container.setContent { Content() }
        setContentView(container)
        return container
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is done in onCreate because launchers must be registered before the
        // activity reaches the STARTED state.
        activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            this::onRouteActivityResult
        )
    }

    override fun onInitUI(savedInstanceState: Bundle?) {
    }
}
