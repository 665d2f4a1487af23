/*
 * Turns an UnlockSource or a Commodity into the localized texts of the VIP unlock screen, reading
 * resources from the current LocalContext. Titles and feature lists are chosen by a when with one
 * branch per UnlockSource value and no else branch, so each new value needs its own branch in both
 * functions. The Commodity texts switch on freeDays. A value of zero or less gives fixed wording,
 * and a larger value gives trial wording in which StringResolver2 formats freeDays and the price
 * strings.
 */
package unnamed

import android.content.Context
import androidx.annotation.ArrayRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.ralbenex.commont.R
import com.ralbenex.commont.unlockVip.Commodity

internal object UnlockSourceTexts {

    /**
     * Reads the string-array resource directly through Resources. This lets it run inside remember
     * blocks, where the composable stringResource cannot be called.
     */
    fun getStringArray2(
        context: Context,
        @ArrayRes id: Int
    ): Array<out String> {
        return context.resources.getStringArray(id)
    }

    @Composable
    @Stable
    fun getTitle(unlockSource: UnlockSource): String {
        // Each branch reads its text with stringResource, so the title is resolved again on every
        // recomposition.
        return when (unlockSource) {
            UnlockSource.PhotoErase -> stringResource(R.string.unlock_vip_photo_erase_title)
            UnlockSource.PortraitBeauty -> stringResource(R.string.unlock_vip_portrait_beauty_title)
            UnlockSource.FixImage -> stringResource(R.string.unlock_vip_fix_image_title)
            UnlockSource.HDSave -> stringResource(R.string.unlock_vip_hd_save_title)
            UnlockSource.AiPainting -> stringResource(R.string.unlock_vip_ai_painting_title)
            UnlockSource.ClarityFix -> stringResource(R.string.unlock_vip_clarity_fix_title)
            UnlockSource.OldPhotosColored -> stringResource(R.string.unlock_vip_old_photos_colored_title)
            UnlockSource.Puzzle -> stringResource(R.string.unlock_vip_puzzle_title)
        }
    }

    @Composable
    @Stable
    fun getUnlockFunction(unlockSource: UnlockSource): Array<out String> {
        // The context is read here, outside remember, because LocalContext.current can only be
        // read in composable code.
        val context = LocalContext.current
        // Resolved again only when unlockSource changes, and kept across other recompositions.
        return remember(unlockSource) {
            when (unlockSource) {
                UnlockSource.PhotoErase -> getStringArray2(context, R.array.unlock_vip_photo_erase_array)
                UnlockSource.PortraitBeauty -> getStringArray2(context, R.array.unlock_vip_portrait_beauty_array)
                UnlockSource.FixImage -> getStringArray2(context, R.array.unlock_vip_fix_image_array)
                UnlockSource.HDSave -> getStringArray2(context, R.array.unlock_vip_hd_save_array)
                UnlockSource.AiPainting -> getStringArray2(context, R.array.unlock_vip_ai_painting_array)
                UnlockSource.ClarityFix -> getStringArray2(context, R.array.unlock_vip_clarity_fix_array)
                UnlockSource.OldPhotosColored -> getStringArray2(context, R.array.unlock_vip_old_photos_colored_array)
                UnlockSource.Puzzle -> getStringArray2(context, R.array.unlock_vip_puzzle_array)
            }
        }
    }

    @Composable
    @Stable
    fun getUnlockGo(commodity: Commodity): String {
        // A freeDays of 0 or below gives the generic go-now text. For example, freeDays = 3
        // instead formats 3 into unlock_vip_go.
        return if (commodity.freeDays <= 0) {
            stringResource(R.string.unlock_go_now)
        } else {
            val context = LocalContext.current
            StringResolver2.getString(
                context = context,
                resId = R.string.unlock_vip_go,
                commodity.freeDays,
            )
        }
    }

    @Composable
    @Stable
    fun getUnlockPackageIntroduction(commodity: Commodity): AnnotatedString {
        val context = LocalContext.current
        // Keyed on commodity, so the styled text is rebuilt only when an unequal commodity
        // arrives. A change of context alone does not rebuild it.
        return remember(commodity) {
            buildAnnotatedString {
                // With a trial, the text is intro1 (freeDays and price), a newline, then intro2
                // (pricePerDay). Only the intro2 range is shrunk to 10sp.
                val packageIntroductionStr = if (commodity.freeDays > 0) {
                    val intro1 = StringResolver2.getString(
                        context = context,
                        resId = R.string.unlock_vip_package_introduction1,
                        commodity.freeDays,
                        commodity.price
                    )
                    val intro2 = StringResolver2.getString(
                        context = context,
                        resId = R.string.unlock_vip_package_introduction2,
                        commodity.pricePerDay
                    )
                    val introSb = StringBuilder()
                    introSb.append(intro1).append("\n").append(intro2)
                    introSb.toString()
                        .also {
                            append(it)
                            // intro2 was just appended, so a match is always found, but indexOf
                            // returns the first one. If intro1 already contains the same text, the
                            // small style lands inside intro1.
                            val pos2 = it.indexOf(intro2)
                            if (pos2 != -1) {
                                addStyle(
                                    style = SpanStyle(
                                        fontSize = 10.sp
                                    ),
                                    start = pos2,
                                    end = pos2 + intro2.length
                                )
                            }
                        }
                } else {
                    // Without a trial, one formatted string carrying price and pricePerDay is
                    // appended with no size change.
                    StringResolver2.getString(
                        context,
                        R.string.unlock_vip_price_describe,
                        commodity.price,
                        commodity.pricePerDay
                    ).also {
                        append(it)
                    }
                }

                // Only the first occurrence of price is bolded. If the formatted resource does not
                // contain price verbatim, no bold is added.
                val pos = packageIntroductionStr.indexOf(commodity.price)
                if (pos != -1) {
                    addStyle(
                        style = SpanStyle(
                            fontWeight = FontWeight.Bold
                        ),
                        start = pos,
                        end = pos + commodity.price.length,
                    )
                }

                // pricePerDay is colored blue the same way, on its first occurrence. That
                // occurrence may lie in intro1 if the same text also appears there.
                val pos1 = packageIntroductionStr.indexOf(commodity.pricePerDay)
                if (pos1 != -1) {
                    addStyle(
                        style = SpanStyle(
                            color = Color(0xFF3D73FF)
                        ),
                        start = pos1,
                        end = pos1 + commodity.pricePerDay.length,
                    )
                }
            }

        }
    }

    @Composable
    @Stable
    fun getUnlockSubscriptionInstructions(commodity: Commodity): String {
        // Uses the same freeDays split as getUnlockGo. Without a trial it shows the fixed describe
        // text, and with a trial it formats freeDays and price into the subscription instructions.
        return if (commodity.freeDays <= 0) {
            stringResource(R.string.unlock_vip_describe)
        } else {
            val context = LocalContext.current
            StringResolver2.getString(
                context = context,
                resId = R.string.unlock_vip_subscription_instructions,
                commodity.freeDays,
                commodity.price
            )
        }
    }
}
