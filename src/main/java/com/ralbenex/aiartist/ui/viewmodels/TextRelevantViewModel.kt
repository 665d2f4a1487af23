/*
 * Holds the state of the prompt input screen. The description text, the suggestion selection and
 * the chosen style live in one StateFlow of TextRelevantState, changed through copy; enabled and
 * expanded are separate Compose states. Typed text arrives through updateInputValue, and
 * selectSuggestion swaps it for a preset tip or restores it. getInputText and getStylePrompt then
 * read the prompt parts. sortStyleList reorders styles once at construction, so styleSelectedIndex
 * counts positions in that reordered list.
 */
package com.ralbenex.aiartist.ui.viewmodels

import android.content.Context
import android.content.res.Resources
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.ralbenex.aiartist.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import unnamed.LogUtils2
import unnamed.StyleBean
import unnamed.TextRelevantState

/**
 * 文字相关前置, 提示词相关
 */
class TextRelevantViewModel : AIViewModel() {
    /**
     * Each text, suggestion and style change goes through update with copy, so collectors of
     * uiState get one new snapshot per change.
     */
    private val uiStateFlow = MutableStateFlow(TextRelevantState())
    val uiState = uiStateFlow.asStateFlow()

    //-------------------------------------------------------------------------------------------------------------
    // -----------------------------------------  联想提示相关 -------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------------
    var focusManager: FocusManager? = null

    // 预设联想词集合
    var suggestionResIds: List<Int> = mutableListOf(
        R.string.ai_pre_suggestion_1,
        R.string.ai_pre_suggestion_2,
        R.string.ai_pre_suggestion_3,
        R.string.ai_pre_suggestion_4,
        R.string.ai_pre_suggestion_5,
        R.string.ai_pre_suggestion_6,
    )


    // 将列表前后两半交错排列：0, middle, 1, middle + 1, ...
    fun sortStyleList(styleList: MutableList<StyleBean>) {
        // The reordered array is fully built before clear runs. An exception while building it is
        // only logged, and the list keeps its old order.
        try {
            val middle = styleList.size / 2
            // Even indexes take from the first half and odd ones from the second. With 10 items,
            // middle is 5 and indexes 0..9 read 0, 5, 1, 6, 2, 7, 3, 8, 4, 9.
            val sortedList = Array(styleList.size) { index ->
                styleList[index / 2 + index % 2 * middle]
            }
            styleList.clear()
            styleList.addAll(sortedList)
        }catch (e: Exception) {
            LogUtils2.log("dev", "sortStyleList error: ${e.message}")
        }
    }

    fun isEnabled(): Boolean {
        return enabled.value
    }
    fun isExpanded(): Boolean {
        return expanded.value
    }

    fun getInputText(): String {
        // Leading and trailing whitespace is dropped, so input of only spaces gives an empty
        // string.
        return uiStateFlow.value.description.text.trim()
    }

    fun getStylePrompt(context: Context): String {
        // The index points into the reordered styles list, and the match is on the title resource
        // id. An index outside the list gives null and so the empty else prompt.
        return when(styles.getOrNull(uiStateFlow.value.styleSelectedIndex)?.getTitleResId()) {
            R.string.ai_style_nothing -> ""
            R.string.ai_style_disney -> "((Disney theme))"
            R.string.ai_style_old_school -> "(((relating to ancient Greek or Latin literature)))"
            R.string.ai_style_fantastic -> "(((imaginative))), (((fanciful))), (((remote from reality)))"
            R.string.ai_style_animal -> "(((must contain animals or pets)))"
            R.string.ai_style_dream -> "(((dreamlike)))"
            R.string.ai_style_field -> "(((On crops or pasture)))"
            R.string.ai_style_city -> "(((city)))"
            R.string.ai_style_epic -> "(relating to ancient Latin literature:1.2)"
            R.string.ai_style_landscapes -> "(((countryside or land)))"

            R.string.ai_style_cyberpunk -> "(in the style of cyberpunk futurism:1.2)"
            R.string.ai_style_film_lab -> "(8k uhd, film grain, cinematic composition,  soft lighting, dslr:0.3)"
            R.string.ai_style_future -> "(inside futuristic lab:1.3)"
            R.string.ai_style_moody -> "(moody lighting, tranquil, calm, mystical, magical, rim lighting:1.0)"
            R.string.ai_style_sky -> "(floating in the sky:1.0)"
            R.string.ai_style_3d -> "(3d:1.0)"
            R.string.ai_style_steampunk -> "(Steampunk:1.0)"
            R.string.ai_style_colorful -> "(Various colors:1.0)"
            else -> ""
        }
    }

    fun updateInputValue(input: TextFieldValue) {
        uiStateFlow.update {
            it.copy(
                description = if (input.text.length > 200) {
                    // Input over 200 characters keeps its first 200, and the cursor goes to the
                    // end because Compose clamps the Int.MAX_VALUE selection to the text length. A
                    // 250-character paste ends with the cursor at 200. Shorter input is kept with
                    // its own selection.
                    TextFieldValue(
                        text = input.text.subSequence(0, 200).toString(),
                        selection = TextRange(Int.MAX_VALUE)
                    )
                } else {
                    input
                }
            )
        }
    }

    fun setEnabled(enable: Boolean) {
        enabled.value = enable
    }

    fun setExpanded(expand: Boolean) {
        expanded.value = expand
    }

    /**
     * There is no range check here; an index outside styles only makes getStylePrompt return an
     * empty string.
     */
    fun setSelectedIndex(index: Int) {
        uiStateFlow.update {
            it.copy(
                styleSelectedIndex = index
            )
        }
    }

    /**
     * styleSelectedIndex is kept. The index -1 marks no suggestion, so the next selectSuggestion
     * saves the emptied description as the user's text.
     */
    fun clearInput() {
        uiStateFlow.update {
            it.copy(
                description = TextFieldValue(),
                userInputContent = "",
                suggestionContent = "",
                suggestionSelectedIndex = -1
            )
        }
    }

    /**
     * Focus is cleared only when a focusManager was assigned; expanded is left as it is.
     */
    fun clearFocusAndCollapse() {
        focusManager?.clearFocus()
        setEnabled(false)
    }


    /**
     * The text fields are not touched. A following selectSuggestion therefore takes the current
     * description, which may still hold a tip, as the user's own text.
     */
    fun clearSelection(){
        uiStateFlow.update {
            it.copy(suggestionSelectedIndex = -1)
        }
    }

    fun selectSuggestion(index: Int, resources: Resources): Boolean {
        // An index outside suggestionResIds gives an empty tip, which is still selected and
        // empties the description.
        val tip = if (index in suggestionResIds.indices) {
            resources.getString(suggestionResIds[index])
        } else {
            ""
        }

        // Picking the suggestion that is already selected toggles it off. The field is rebuilt
        // from the raw userInputContent with the cursor at its end, and false is returned.
        if (uiStateFlow.value.suggestionSelectedIndex == index) {
            LogUtils2.log("dev", "inverse")

            uiStateFlow.update {
                // Example: the user types cat, picks suggestion 0, then picks 0 again, and the
                // field goes back to cat.
                val oldText = it.userInputContent
                it.copy(
                    description = TextFieldValue(
                        text = oldText,
                        selection = TextRange(oldText.length)
                    ),
                    suggestionContent = "",
                    suggestionSelectedIndex = -1
                )
            }
            return false
        } else {
            // A new selection replaces the whole input with the tip and keeps the typed text as the raw input.
            // Returning true tells the caller a suggestion is now selected.
            uiStateFlow.update {
                // userInputContent is captured only when no suggestion was selected. Moving from
                // suggestion 0 to 2 therefore still remembers the typed text and not tip 0.
                it.copy(
                    description = TextFieldValue(
                        text = tip,
                        selection = TextRange(Int.MAX_VALUE)
                    ),
                    userInputContent = if (it.suggestionSelectedIndex == -1) it.description.text else it.userInputContent,
                    suggestionContent = tip,
                    suggestionSelectedIndex = index
                )
            }
            return true
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    // -----------------------------------------  下拉框相关 -------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------------
    private val enabled = mutableStateOf(true)
    /**
     * These are Compose state, not part of uiState. enabled starts true and expanded false, and
     * composables that read them through the getters recompose when they change.
     */
    private val expanded = mutableStateOf(false)

    /**
     * Declared in this order but stored interleaved: none, moody, cyberpunk, sky, epic, 3d,
     * film_lab, steampunk, future, colorful.
     */
    var styles: List<StyleBean> = mutableListOf(
        StyleBean(
            R.drawable.ai_style_none,
            R.string.ai_style_nothing
        ),
        StyleBean(
            R.drawable.ai_style_cyberpunk,
            R.string.ai_style_cyberpunk
        ),
        StyleBean(
            R.drawable.ai_style_epic,
            R.string.ai_style_epic
        ),
        StyleBean(
            R.drawable.ai_style_film_lab,
            R.string.ai_style_film_lab
        ),
        StyleBean(
            R.drawable.ai_style_future,
            R.string.ai_style_future
        ),
        StyleBean(
            R.drawable.ai_style_moody,
            R.string.ai_style_moody
        ),
        StyleBean(
            R.drawable.ai_style_sky,
            R.string.ai_style_sky
        ),
        StyleBean(
            R.drawable.ai_style_3d,
            R.string.ai_style_3d
        ),
        StyleBean(
            R.drawable.ai_style_steampunk,
            R.string.ai_style_steampunk
        ),
        StyleBean(
            R.drawable.ai_style_colorful,
            R.string.ai_style_colorful
        ),
    ).also { sortStyleList(it) }
}
