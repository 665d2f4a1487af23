package unnamed

import android.app.Activity
import com.ralbenex.commont.dialog.LoadDialog

/**
 * Keeps the loading-dialog state an editor page hands to its view model: the page's LoadDialog,
 * and on a finished save the route to the save page with the saved image.
 */
class LoadDialogStateHolder(private val activity: Activity) {

    private val state: LoadDialogState by lazy {
        LoadDialogState(LoadDialog(activity)).apply {
            onSaved = { uri ->
                Router.builder()
                    .module("Save")
                    .action("SaveAction")
                    .param("UriParcelableParameter", uri)
                    .param("FormatParameter", 1)
                    .build()
                    .call()
            }
        }
    }

    fun obtainState(): LoadDialogState = state
}
