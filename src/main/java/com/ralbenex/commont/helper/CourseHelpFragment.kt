/*
 * Shows a course help page for a type and a title resource passed in fragment arguments.
 * newInstance stores both values, and initData reads them back. It turns each image URL that
 * CourseData gives for the type into a CourseItem and hands the list to CourseHelp, or closes the
 * page when the title or list is missing.
 */
package com.ralbenex.commont.helper

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.R
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.fragment.BaseComposeFragment
import unnamed.CourseData
import unnamed.CourseHelp

class CourseHelpFragment : BaseComposeFragment() {


    @Composable
    fun renderContent(name: Int, items: List<CourseItem>, fragment: CourseHelpFragment) {
        CourseHelp(
            title = name,
            list = items,
        ) {
            handleBack(fragment)
        }
    }


    // Types 0, 1 and 2 get extra top spacing on their first item
    fun isHeaderType(type: Int): Boolean {
        return type == 2 || type == 1 || type == 0
    }


    override fun initData(bundle: Bundle?) {

        // Falls back to -1 when the arguments or the key are absent.
        val type = arguments?.getInt(TYPE_KEY, -1) ?: -1
        // This is null only when there are no arguments; a missing key gives 0, which initData
        // treats as no title.
        val name = arguments?.getInt(NAME_KEY)

        val imageUrl = CourseData.getCourseUrlList(type)
        val items = imageUrl?.mapIndexed { index, s ->
            val textResIds = CourseData.getCourseTextList(type)
            val padding = DpRect(
                top = when {
                    // For type 1, index 0 gets 40.dp of top padding and index 1 gets 0.dp.
                    index == 0 && isHeaderType(type) -> 40.dp
                    else -> 0.dp
                }, right = 0.dp, left = 0.dp, bottom = 0.dp
            )

            when {
                textResIds.isNullOrEmpty() -> CourseItem.OnlyGif(s, padding)
                else -> CourseItem.GifAndText(
                    imageUrl = s,
                    textResIds = textResIds,
                    padding = padding
                )
            }
        }

        when {
            name == null || name == 0 || items.isNullOrEmpty() -> closePage()
            else -> {
                composeView.setContent {
                    renderContent(name, items, this)
                }
                // When offline, the page still renders and only a toast is added.
                if (!NetworkUtils.isConnected()) showToast(R.string.not_network)
            }
        }
    }

    companion object {
        const val TYPE_KEY = "type_key"
        const val NAME_KEY = "name_key"


        private fun handleBack(fragment: CourseHelpFragment) {


            // Taps for which isFastClick reports true are dropped before closing.
            if (BaseActivity.isFastClick()) return


            fragment.closePage()

        }


        fun newInstance(type: Int, @StringRes name: Int): CourseHelpFragment {
            val bundle = Bundle().apply {
                putInt(TYPE_KEY, type)
                putInt(NAME_KEY, name)
            }
            val fragment = CourseHelpFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

}
