/*
 * Sets the controller's saved-state flag to whether any database row has a className equal to its
 * getSavedKey(). An empty table gives false, and it runs on the caller's dispatcher.
 */
package unnamed

import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.newphotofix.databinding.FragmentNewImageFixBinding

internal class SavedFlagLoader(
    private val binding: FragmentNewImageFixBinding,
    private val controller: BaseImageFixController
) {
    suspend fun load() {
        val context = binding.root.context
        val savedKeys = TelsaTecDatabase.getDatabase(context).getStickersIdDao().getAll()
        val matched = savedKeys.firstOrNull { it.className == controller.getSavedKey() }
        controller.setHasSavedState(matched != null)
    }
}
