/*
 * Builds a Compose screen where the user types a description, can pick a suggestion chip and an
 * image style, then asks for generation. The small top-level helpers read the view model's
 * collected uiState or query the model, and TextRelevantStage passes them down as lambdas, so
 * UserInputField and ChangeSuggestions read fresh values each time they run. Focus and editing are
 * coordinated through two model flags: focus changes set expanded, a touch on the field sets
 * enabled, and the Done key clears focus and turns enabled off. A stageType of 1 selects a compact
 * layout with a one-row style list, while any other value uses a two-row grid. The bottom button
 * either shows a toast for blank input or calls onGenerate with the text and the style prompt.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralbenex.aiartist.R
import com.ralbenex.aiartist.ui.viewmodels.TextRelevantViewModel

/**
 * True when i is the stored suggestion index, so ChangeSuggestions highlights only that chip.
 */
fun isCurrentIndex(state: State<TextRelevantState>, i: Int): Boolean = i == getUiState(state).suggestionSelectedIndex
/**
 * Reading state.value inside a composable or a derivedStateOf block records the read, so that
 * scope runs again when the model emits a new state.
 */
fun getUiState(state: State<TextRelevantState>): TextRelevantState = state.value
fun readUiState(state: State<TextRelevantState>): TextRelevantState = getUiState(state)
fun readFlag(state: State<Boolean>): Boolean = state.value
/**
 * Indexes come from items(count()) in ChangeSuggestions, which uses the same list's size, so i
 * stays in 0 until that size.
 */
fun getChangeSuggestionAt(model: TextRelevantViewModel, i: Int): Int = model.suggestionResIds[i]
/**
 * Trims first, so input of only spaces, such as "   ", counts as empty and the generate button
 * treats it as blank.
 */
fun hasInputText(state: State<TextRelevantState>): Boolean = getUiState(state).description.text.trim().isNotEmpty()
fun getInputValue(state: State<TextRelevantState>): TextFieldValue = getUiState(state).description
/**
 * Each edit first stores the new value and then calls clearSelection, in that order.
 */
fun updateInputValue(model: TextRelevantViewModel, value: TextFieldValue) {
    model.updateInputValue(value)
    model.clearSelection()
}
/**
 * Counts raw characters without trimming, so "ab " gives 3; this feeds the counter under the
 * field.
 */
fun getInputLength(state: State<TextRelevantState>): Int = getUiState(state).description.text.length
/**
 * Returns the size of suggestionResIds, which sets how many chips ChangeSuggestions lays out.
 */
fun getStyleCount(model: TextRelevantViewModel): Int = model.suggestionResIds.size
/**
 * Focusing the field sets expanded to false, so the field is always blocked while focused; it is
 * unblocked only when unfocused and holding text. For example, unfocused "cat" gives false, and
 * focused "cat" gives true.
 */
fun isInputBlocked(model: TextRelevantViewModel): Boolean = !model.isExpanded() || model.getInputText().isEmpty()
/**
 * Unlike hasInputText this does not trim, so "  " while unfocused still passes; UserInputField
 * uses it to show the clear icon.
 */
fun canSubmit(model: TextRelevantViewModel, state: State<TextRelevantState>): Boolean = getUiState(state).description.text.isNotEmpty() && model.isExpanded()

/**
 * Lays out the title, input field, suggestion chips, style picker, help text and generate button
 * in one vertically scrolling column. The model defaults to viewModel(), and stageType 1 switches
 * every size to its compact value.
 */
@Composable
@Suppress("CyclomaticComplexMethod")
fun TextRelevantStage(
    modifier: Modifier = Modifier,
    model: TextRelevantViewModel = viewModel(),
    stageType: Int = 0,
    onAdToggle: (Boolean) -> Unit,
    onGenerate: (GenerateParams) -> Unit
) {
    // Only the value 1 counts as the telephone stage; 0 and any other value use the larger sizes.
    val isTelephoneStage = stageType == 1

    val adaptiveInfo = currentWindowAdaptiveInfo()
    // A width of at least 600 dp counts as a tablet; the wide layout also requires that this is
    // not the telephone stage.
    val isTablet = adaptiveInfo.windowSizeClass.isWidthAtLeastBreakpoint(600)
    val isLandscapeWide = isTablet && !isTelephoneStage

    val spacingSmall = 12.dp
    val spacingMed = 20.dp
    // Turns the model's state stream into a Compose State that is handed to the helpers instead of
    // being read here.
    val uiState = model.uiState.collectAsState()
    val focusManager = LocalFocusManager.current

    // Hands the focus manager to the model on every composition, so the model always holds the one
    // from the latest composition.
    model.focusManager = focusManager
    val context = LocalContext.current

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        // The column fills the height in the telephone and wide layouts, so the weighted spacers
        // further down have space to divide.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (isTelephoneStage || isLandscapeWide) Modifier.fillMaxHeight() else Modifier)
                .verticalScroll(rememberScrollState())
                .padding(
                    top = if (isTelephoneStage) 5.dp else 10.dp,
                    bottom = if (isTelephoneStage) 5.dp else 10.dp,
                ),
            verticalArrangement = Arrangement.Top
        ) {
            val headPadding = if (isTelephoneStage) 10.dp else 20.dp

            HeadTitle(
                stringResource(R.string.ai_enter_description),
                Modifier.padding(
                    start = 15.dp,
                    top = headPadding,
                    bottom = if (isTelephoneStage) 8.dp else 12.dp
                ), isTelephoneStage
            )

            // Gaining focus sets expanded to false and losing it sets it back to true. On Done,
            // focus is cleared first, then enabled is set to false so focusProperties refuses
            // focus until the next touch, and expanded is set to true.
            UserInputField(
                model = model,
                modifier = Modifier.onFocusChanged { model.setExpanded(!it.hasFocus) },
                compact = isTelephoneStage,
                onDismissFocus = {
                    focusManager.clearFocus()
                    model.setEnabled(false)
                    model.setExpanded(true)
                },
                currentValue = { getInputValue(uiState) },
                onValueChange = { updateInputValue(model, it) },
                lengthProvider = { getInputLength(uiState) },
                isBlocked = { isInputBlocked(model) },
                canSubmit = { canSubmit(model, uiState) },
                onClear = { model.clearInput() }
            )

            Text(
                text = stringResource(R.string.ai_suggestions),
                modifier = Modifier.padding(
                    start = 15.dp,
                    bottom = if (isTelephoneStage) 8.dp else 12.dp
                ),
                color = Color(0xCC0F172A),
                fontSize = if (isTelephoneStage) 13.sp else 14.sp,
                fontWeight = FontWeight.Bold
            )

            // Choosing a chip stores it through the model with the app resources, then drops focus
            // and sets expanded to true, so the field shows its unblocked colours right away.
            ChangeSuggestions(
                onAdToggle = onAdToggle,
                count = { getStyleCount(model) },
                resIdAt = { getChangeSuggestionAt(model, it) },
                isSelected = { isCurrentIndex(uiState, it) },
                onSelect = {
                    model.selectSuggestion(it, context.resources)
                    model.clearFocusAndCollapse()
                    model.setExpanded(true)
                },
                compact = isTelephoneStage
            )

            val stylePadding = if (isTelephoneStage) 10.dp else 20.dp

            HeadTitle(
                stringResource(R.string.ai_choose_style),
                Modifier.padding(
                    start = 15.dp,
                    top = stylePadding,
                    bottom = if (isTelephoneStage) 10.dp else 20.dp
                ), isTelephoneStage
            )

            // The telephone stage shows styles in one 130 dp scrolling row, and the other layouts
            // use a 230 dp two-row grid.
            if (isTelephoneStage) {
                LazyRow(
                    modifier = Modifier.height(130.dp),
                    contentPadding = PaddingValues(start = 15.dp, end = 15.dp),
                    horizontalArrangement = Arrangement.spacedBy(15.dp)
                ) {
                    items(model.styles.size) { index ->
                        val style = model.styles[index]
                        // Reading uiState.value inside the item ties each style cell to the
                        // selected index, so changing the selection redraws the highlight.
                        val isSelected = index == uiState.value.styleSelectedIndex
                        StyleItem(
                            style,
                            isSelected,
                            Modifier.clickable { model.setSelectedIndex(index) },
                            compact = true
                        )
                    }
                }
            } else {
                val gridHeight = 230.dp

                val styles = model.styles
                // With two fixed rows, items fill column by column: indexes 0 and 1 stack in the
                // first column, and 2 and 3 in the next.
                LazyHorizontalGrid(
                    rows = GridCells.Fixed(2),
                    modifier = Modifier.height(gridHeight),
                    contentPadding = PaddingValues(start = 15.dp, end = 15.dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    items(styles.size) { styleIndex ->
                        val style = styles[styleIndex]
                        val isSelected = styleIndex == uiState.value.styleSelectedIndex
                        StyleItem(
                            style,
                            isSelected,
                            Modifier.clickable { model.setSelectedIndex(styleIndex) },
                            compact = false
                        )
                    }
                }
            }

            // In the wide layout this spacer takes the leftover height and pushes the help text
            // and button toward the bottom.
            if (isLandscapeWide) {
                Spacer(Modifier.weight(1f))
            }

            val helpTextSize = if (isTelephoneStage) 13.sp else 14.sp
            val helpMargin = if (isTelephoneStage) 63.dp else 45.dp
            Text(
                text = stringResource(R.string.ai_text_help),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = helpMargin),
                fontSize = helpTextSize
            )

            // The telephone stage gives this spacer the leftover height, the wide layout limits it
            // to 12–20 dp, and the rest use 20–35 dp.
            val spacerModifier = when {
                isTelephoneStage -> Modifier.weight(1f)
                isLandscapeWide -> Modifier.heightIn(min = spacingSmall, max = spacingMed)
                else -> Modifier.heightIn(min = 20.dp, max = 35.dp)
            }

            Spacer(Modifier.then(spacerModifier))

            // derivedStateOf recomputes whenever uiState changes but only reports a change when
            // the trimmed-empty result flips, so the button does not redraw on every keystroke.
            val hasInputText = remember { derivedStateOf { hasInputText(uiState) } }
            val buttonPadding = if (isTelephoneStage || isLandscapeWide) Modifier.padding(bottom = 41.dp) else Modifier
            val btnModifier = Modifier
                .then(buttonPadding)
                .align(Alignment.CenterHorizontally)
            // The click handler checks the flag again at click time: blank input shows the
            // empty-description toast, and otherwise GenerateParams is built with a null type, the
            // model's input text and the style prompt from the context.
            ActionButton.Content(readFlag(hasInputText), btnModifier, onClick = {
                if (!readFlag(hasInputText)) {
                    ToastUtils.show(R.string.ai_empty_description)
                } else {
                    onGenerate(
                        GenerateParams(
                            type = null,
                            userInput = model.getInputText(),
                            promptText = model.getStylePrompt(context)
                        )
                    )
                }
            })
        }
    }
}

/**
 * Renders the screen with a Chinese locale, using the default viewModel() and no-op callbacks.
 */
@Preview(locale = "zh")
@Composable
fun TextRelevantStagePreview() {
    TextRelevantStage(onAdToggle = {}, onGenerate = {})
}

/**
 * Every value is passed as a lambda and is invoked where it is used, so changes to the input or
 * the flags update only the parts that read them.
 */
@Composable
fun UserInputField(
    model: TextRelevantViewModel,
    modifier: Modifier,
    compact: Boolean = false,
    onDismissFocus: () -> Unit,
    currentValue: () -> TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    lengthProvider: () -> Int,
    isBlocked: () -> Boolean,
    canSubmit: () -> Boolean,
    onClear: () -> Unit
) {
    Column {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp)
                .height(IntrinsicSize.Min)
        ) {
            val minHeight = if (compact) 40.dp else 50.dp
            val borderWidth = 2.dp
            val cornerRadius = if (compact) 8.dp else 10.dp

            val textFieldModifier = modifier
                .fillMaxWidth()
                .sizeIn(minHeight = minHeight)
                .border(borderWidth, TelsaTecColors.primaryColor, RoundedCornerShape(cornerRadius))
                .pointerInput(model) {
                    // Touching the field makes it focusable again
                    awaitEachGesture {
                        awaitFirstDown(requireUnconsumed = false)
                        model.setEnabled(true)
                    }
                }
                .focusProperties { canFocus = model.isEnabled() }

            val keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done)
            // Pressing Done on the keyboard runs the same dismiss path as in TextRelevantStage.
            val keyboardActions = KeyboardActions(onDone = { onDismissFocus() })

            OutlinedTextField(
                value = currentValue(),
                onValueChange = onValueChange,
                modifier = textFieldModifier,
                textStyle = TextStyle(fontSize = if (compact) 11.sp else 13.sp),
                placeholder = {
                    Text(
                        stringResource(R.string.ai_example),
                        fontSize = if (compact) 11.sp else 13.sp
                    )
                },
                shape = RoundedCornerShape(if (compact) 8.dp else 10.dp),
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                trailingIcon = {
                    if (canSubmit()) {
                        val iconSize = if (compact) 16.dp else 20.dp
                        Image(
                            painter = painterResource(R.drawable.ai_close),
                            contentDescription = null,
                            modifier = Modifier
                                .size(iconSize)
                                .clickable { onClear() }
                        )
                    }
                },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = if (isBlocked()) Color.Black else Color.White,
                    unfocusedTextColor = if (isBlocked()) Color.Black else Color.White,
                    disabledTextColor = Color.Transparent,
                    focusedContainerColor = Color(if (isBlocked()) 0xFFF5F5F5 else 0xFF3D73FF),
                    unfocusedContainerColor = Color(if (isBlocked()) 0xFFF5F5F5 else 0xFF3D73FF),
                    disabledContainerColor = Color(if (isBlocked()) 0xFFF5F5F5 else 0xFF3D73FF),
                    cursorColor = TelsaTecColors.primaryColor,
                    focusedBorderColor = TelsaTecColors.primaryColor,
                    unfocusedBorderColor = TelsaTecColors.primaryColor
                )
            )
        }

        // The counter shows the raw length against 200 and turns red at 200 or more. For example,
        // 200 shows "200/200" in red, and 199 shows "199/200" in grey.
        Text(
            text = "${lengthProvider()}/200",
            modifier = Modifier
                .align(Alignment.End)
                .padding(top = if (compact) 3.dp else 5.dp, end = 15.dp),
            color = if (lengthProvider() >= 200) Color.Red else Color(0x800F172A),
            fontSize = if (compact) 9.sp else 10.sp
        )
    }
}

/**
 * Draws a small rounded bar with a vertical blue gradient, followed by a bold label. compact only
 * shrinks the bar, from 18×4 dp to 14×3 dp, and the text stays at 14 sp.
 */
@Composable
@Stable
fun HeadTitle(text: String, modifier: Modifier = Modifier, compact: Boolean = false) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        val barHeight = if (compact) 14.dp else 18.dp
        val barWidth = if (compact) 3.dp else 4.dp

        Spacer(
            Modifier
                .clip(RoundedCornerShape(2.dp))
                .height(barHeight)
                .width(barWidth)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFF3EB2FF),
                            Color(0xFF442CFF)
                        )
                    )
                )
        )

        Text(
            text = text,
            modifier = Modifier.padding(start = 6.dp),
            color = Color(0xCC0F172A),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Shows one style as a square image with its title under it, inside a Column fixed at 125 dp tall.
 * compact uses 77 dp squares instead of 85 dp, and a title size of 13 sp instead of 12 sp.
 */
@Composable
fun StyleItem(style: StyleBean, selected: Boolean, modifier: Modifier = Modifier, compact: Boolean = false) {
    val imgSize = if (compact) 77.dp else 85.dp
    val radius = if (compact) 10.dp else 15.dp
    // The selected border is this width in the primary colour; unselected items use a white stroke
    // of width 0.
    val border = if (compact) 2.dp else 2.5.dp
    val textTopPad = if (compact) 4.dp else 6.dp
    val textSize = if (compact) 13.sp else 12.sp

    Column(modifier = modifier.height(125.dp), verticalArrangement = Arrangement.Top) {
        // The ai_style_none drawable is drawn as a small centred icon on a tinted rounded box,
        // while every other style image fills the square itself.
        if (style.getResourceId() == R.drawable.ai_style_none) {
            Box(
                Modifier
                    .size(imgSize)
                    .clip(RoundedCornerShape(radius))
                    .border(
                        BorderStroke(
                            if (selected) border else 0.dp,
                            if (selected) TelsaTecColors.primaryColor else Color.White
                        ), RoundedCornerShape(radius)
                    )
                    .background(Color(0x1A0F172A))
            ) {
                val innerSize = if (compact) 24.dp else 32.dp
                Image(
                    painterResource(style.getResourceId()),
                    null,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(innerSize)
                )
            }
        } else {
            Image(
                painterResource(style.getResourceId()),
                null,
                modifier = Modifier
                    .size(imgSize)
                    .clip(RoundedCornerShape(radius))
                    .border(
                        BorderStroke(
                            if (selected) border else 0.dp,
                            if (selected) TelsaTecColors.primaryColor else Color.White
                        ), RoundedCornerShape(radius)
                    )
            )
        }

        // The title box matches the image width and is 40 dp tall, with at most two lines.
        AutoSizeText(
            text = stringResource(style.getTitleResId()),
            modifier = Modifier
                .padding(top = textTopPad)
                .height(40.dp)
                .width(imgSize),
            fontSize = textSize,
            textAlign = TextAlign.Center,
            maxLines = 2)
    }
}

/**
 * A rounded chip that is blue with white text when selected and faint grey otherwise. isSelected
 * is a lambda, so the selection is read when the chip is drawn.
 */
@Composable
fun SuggestionItem(text: String, isSelected: () -> Boolean, modifier: Modifier = Modifier, compact: Boolean = false) {
    val textColor = if (isSelected()) Color.White else Color(0x990F172A)
    val textSize = 12.sp

    Text(
        text = text,
        modifier = modifier
            .clip(RoundedCornerShape(if (compact) 20.dp else 30.dp))
            .background(if (isSelected()) Color(0xFF3D73FF) else Color(0x0A0F172A))
            .height(if (compact) 24.dp else 30.dp)
            .padding(
                start = if (compact) 8.dp else 10.dp,
                top = if (compact) 4.dp else 6.dp,
                end = if (compact) 8.dp else 10.dp,
                bottom = if (compact) 4.dp else 6.dp
            ),
        color = textColor,
        fontSize = textSize
    )
}

/**
 * A horizontal row of suggestion chips. count() sets the number of items, resIdAt maps each index
 * to a string resource for the label, and a tap passes that index to onSelect.
 */
@Composable
fun ChangeSuggestions(
    onAdToggle: (Boolean) -> Unit,
    count: () -> Int,
    resIdAt: (Int) -> Int,
    isSelected: (Int) -> Boolean,
    onSelect: (Int) -> Unit,
    compact: Boolean = false
) {
    LazyRow(
        contentPadding = PaddingValues(start = 15.dp, end = 15.dp),
        horizontalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 10.dp)
    ) {
        items(count()) { index ->
            val label = stringResource(resIdAt(index))

            SuggestionItem(
                text = label,
                isSelected = { isSelected(index) },
                modifier = Modifier.clickable { onSelect(index) },
                compact = compact
            )
        }
    }
}
