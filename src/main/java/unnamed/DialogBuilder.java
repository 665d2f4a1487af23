/*
 * Collects dialog settings through chained setters, each storing a nullable resource id or literal
 * text, or a flag, and returning the same builder. buildContent turns each stored id/text pair
 * into an item on a DialogContent, pushes the cancelable, single-button and outside-dismiss flags
 * plus that content into the DialogHelper, and caches the content. build passes the cached content
 * to the factory to make a CommonDialog, building the content first only if none is cached. The
 * confirm and cancel setters keep singleButton in step with which of those two buttons have a
 * label.
 */
package unnamed;

import androidx.annotation.StringRes;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.R;
import com.ralbenex.commont.dialog.DialogBuildFactory;

import kotlin.jvm.JvmOverloads;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class DialogBuilder extends DialogBuilderBase<CommonDialog> {
    public static final int $stable = 8;

    /**
     * Supplies the context for the helper and, in build, turns the finished content into the
     * dialog.
     */
    @NonNull2
    public final DialogBuildFactory factory;

    /**
     * Receives the flags and the content only when buildContent runs, so before that it holds none
     * of this builder's settings.
     */
    @NonNull2
    public final DialogHelper helper;

    /**
     * Cache filled by buildContent; while it is non-null, build reuses it and never reads the
     * setter fields again.
     */
    @Nullable
    public DialogContent content;
    /**
     * Written to the helper only during buildContent, like the two flags below.
     */
    public boolean cancelable;
    public boolean singleButton;
    public boolean outsideDismissible;

    /**
     * Each text slot here has both a resource id and a literal string; both may be set at once,
     * and both are handed together to the same item.
     */
    @Nullable
    public Integer titleRes;

    @Nullable
    public String titleText;

    @Nullable
    public Integer messageRes;

    @Nullable
    public String messageText;

    @Nullable
    public Integer actionRes;

    @Nullable
    public String actionText;

    @Nullable
    public Integer secondaryRes;

    @Nullable
    public String secondaryText;

    @Nullable
    public Integer confirmRes;

    @Nullable
    public String confirmText;

    @Nullable
    public Integer cancelRes;

    @Nullable
    public String cancelText;

    @Nullable
    public Integer footerRes;

    @Nullable
    public String footerText;

    /**
     * Passed with the footer id and text into the content cell, and counts on its own toward
     * making that cell non-null.
     */
    @Nullable
    public Integer footerColor;

    /**
     * Read only by buildContent, where this pair and the footer fields form the content cell.
     */
    @Nullable
    public Integer contentRes;

    @Nullable
    public String contentText;

    /**
     * These three styling values reach only the action item; every other item is built with its
     * styling left null.
     */
    @Nullable
    public Integer textColor;

    @Nullable
    public Float textSize;

    @Nullable
    public Float lineSpacing;

    @Nullable
    public final Float getTextSize() {
        return this.textSize;
    }

    public final void setTextSize(@Nullable Float textSize) {
        this.textSize = textSize;
    }

    @Nullable
    public final Float getLineSpacing() {
        return this.lineSpacing;
    }

    public final void setLineSpacing(@Nullable Float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    @NonNull2
    public final DialogHelper getDialogHelper() {
        return this.helper;
    }

    /**
     * Starts as true, so a dialog with neither a confirm nor a cancel label counts as
     * single-button.
     */
    public DialogBuilder(@NonNull2 DialogBuildFactory factory) {
        this.factory = factory;
        this.helper = new DialogHelper(factory.getContext());
        this.singleButton = true;
    }

    /**
     * Same effect as setTitleString: both overwrite titleText and leave titleRes as it is.
     */
    @NonNull2
    public final DialogBuilder setTitleTextPrimary(@NonNull2 String title) {
        this.titleText = title;
        return this;
    }

    @NonNull2
    public final DialogBuilder setTitleResource(@StringRes int titleRes) {
        this.titleRes = Integer.valueOf(titleRes);
        return this;
    }

    @NonNull2
    public final DialogBuilder setTitleString(@NonNull2 String title) {
        this.titleText = title;
        return this;
    }

    @NonNull2
    public final DialogBuilder setTitleRes(@StringRes int titleRes) {
        this.titleRes = Integer.valueOf(titleRes);
        return this;
    }

    @NonNull2
    public final DialogBuilder setMessageRes(@StringRes int messageRes) {
        this.messageRes = Integer.valueOf(messageRes);
        return this;
    }

    @NonNull2
    public final DialogBuilder setMessageText(@NonNull2 String messageText) {
        this.messageText = messageText;
        return this;
    }

    /**
     * Goes through setCancelRes, so the single-button rule below applies here too.
     */
    @NonNull2
    public final DialogBuilder setCancelButtonRes(@StringRes int titleRes) {
        return setCancelRes(titleRes);
    }

    @NonNull2
    public final DialogBuilder setCancelButtonText(@NonNull2 String title) {
        return setCancelText(title);
    }

    /**
     * singleButton turns false once a confirm label exists in either form; for example
     * setConfirmButton() then setCancelButton() leaves it false, and the opposite order gives the
     * same result through setConfirmRes.
     */
    @NonNull2
    public final DialogBuilder setCancelRes(@StringRes int cancelRes) {
        this.cancelRes = Integer.valueOf(cancelRes);
        setSingleButton(this.confirmRes == null && this.confirmText == null);
        return this;
    }

    @NonNull2
    public final DialogBuilder setCancelText(@NonNull2 String title) {
        this.cancelText = title;
        setSingleButton(this.confirmRes == null && this.confirmText == null);
        return this;
    }

    /**
     * Mask 14 = 2|4|8 marks color, size and line spacing as omitted, so all three shared styling
     * fields are set to null.
     */
    @JvmOverloads
    @NonNull2
    public final DialogBuilder setActionResOnly(@StringRes int actionRes) {
        return applyActionResDefaults$default(this, actionRes, null, null, null, 14, null);
    }

    /**
     * Mask 12 = 4|8 keeps the given color and sets size and line spacing to null.
     */
    @JvmOverloads
    @NonNull2
    public final DialogBuilder setActionResAndColor(@StringRes int actionRes, @Nullable Integer textColor) {
        return applyActionResDefaults$default(this, actionRes, textColor, null, null, 12, null);
    }

    /**
     * Mask 8 leaves only line spacing to its default, which for the resource form is null.
     */
    @JvmOverloads
    @NonNull2
    public final DialogBuilder setActionResAndSize(@StringRes int actionRes, @Nullable Integer textColor, @Nullable Float textSize) {
        return applyActionResDefaults$default(this, actionRes, textColor, textSize, null, 8, null);
    }

    /**
     * Overwrites all three shared styling fields, with null too, so the latest action call decides
     * the styling; an actionText set earlier is kept and both go into the action item.
     */
    @JvmOverloads
    @NonNull2
    public final DialogBuilder setActionRes(@StringRes int actionRes, @Nullable Integer textColor, @Nullable Float textSize, @Nullable Float lineSpacing) {
        this.actionRes = Integer.valueOf(actionRes);
        this.textColor = textColor;
        this.textSize = textSize;
        this.lineSpacing = lineSpacing;
        return this;
    }

    /**
     * Uses the same masks as the resource variants, but an omitted line spacing here becomes 1.0f
     * instead of null.
     */
    @JvmOverloads
    @NonNull2
    public final DialogBuilder setActionTextOnly(@NonNull2 String text) {
        return applyActionTextDefaults$default(this, text, null, null, null, 14, null);
    }

    @JvmOverloads
    @NonNull2
    public final DialogBuilder setActionTextAndColor(@NonNull2 String text, @Nullable Integer textColor) {
        return applyActionTextDefaults$default(this, text, textColor, null, null, 12, null);
    }

    @JvmOverloads
    @NonNull2
    public final DialogBuilder setActionTextAndSize(@NonNull2 String text, @Nullable Integer textColor, @Nullable Float textSize) {
        return applyActionTextDefaults$default(this, text, textColor, textSize, null, 8, null);
    }

    @JvmOverloads
    @NonNull2
    public final DialogBuilder setActionText(@NonNull2 String text, @Nullable Integer textColor, @Nullable Float textSize, @Nullable Float lineSpacing) {
        this.actionText = text;
        this.textColor = textColor;
        this.textSize = textSize;
        this.lineSpacing = lineSpacing;
        return this;
    }

    @NonNull2
    public final DialogBuilder setSecondaryRes(@StringRes int secondaryRes) {
        this.secondaryRes = Integer.valueOf(secondaryRes);
        return this;
    }

    @NonNull2
    public final DialogBuilder setSecondaryText(@NonNull2 String text) {
        this.secondaryText = text;
        return this;
    }

    @NonNull2
    public final DialogBuilder setConfirmButtonRes(@StringRes int titleRes) {
        return setConfirmRes(titleRes);
    }

    @NonNull2
    public final DialogBuilder setConfirmButtonText(@NonNull2 String text) {
        return setConfirmText(text);
    }

    @NonNull2
    public final DialogBuilder setConfirmRes(@StringRes int confirmRes) {
        this.confirmRes = Integer.valueOf(confirmRes);
        setSingleButton(this.cancelRes == null && this.cancelText == null);
        return this;
    }

    @NonNull2
    public final DialogBuilder setConfirmText(@NonNull2 String title) {
        this.confirmText = title;
        setSingleButton(this.cancelRes == null && this.cancelText == null);
        return this;
    }

    /**
     * Each true flag applies one stock label (tip title, confirm, cancel); a false flag leaves the
     * current value untouched rather than clearing it.
     */
    @NonNull2
    public final DialogBuilder setButtons(boolean tipTitle, boolean confirmButton, boolean cancelButton) {
        if (tipTitle) {
            setTipTitle();
        }
        if (confirmButton) {
            setConfirmButton();
        }
        if (cancelButton) {
            setCancelButton();
        }
        return this;
    }

    @NonNull2
    public final DialogBuilder setCancelButton() {
        return setCancelButtonRes(R.string.dialog_cancel);
    }

    @NonNull2
    public final DialogBuilder setConfirmButton() {
        return setConfirmButtonRes(R.string.dialog_confirm);
    }

    @NonNull2
    public final DialogBuilder setTipTitle() {
        return setTitleRes(R.string.dialog_tip);
    }

    /**
     * An explicit value lasts only until the next confirm or cancel setter, which recomputes it.
     */
    @NonNull2
    public final DialogBuilder setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
        return this;
    }

    @NonNull2
    public final DialogBuilder setFooterRes(@StringRes int footerRes) {
        this.footerRes = Integer.valueOf(footerRes);
        return this;
    }

    @NonNull2
    public final DialogBuilder setFooterText(@NonNull2 String text) {
        this.footerText = text;
        return this;
    }

    @NonNull2
    public final DialogBuilder setFooterColor(int footerColor) {
        this.footerColor = Integer.valueOf(footerColor);
        return this;
    }

    /**
     * Because the cached content is returned as is, setters called after the first build or
     * buildContent reach later dialogs only if buildContent is called again.
     */
    @Override
    @NonNull2
    public CommonDialog build() {
        DialogContent it = getOrBuildContent();
        DialogBuildFactory factory = this.factory;
        return factory.buildFromConfig(it).build();
    }

    @NonNull2
    public final DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Reuses the cached DialogContent object if there is one, so anyone holding it sees the new
     * items; every item slot is overwritten, with null for pairs that were never set.
     */
    @NonNull2
    public final DialogContent buildContent() {
        DialogContent content = this.content;
        if (content == null) {
            content = new DialogContent();
        }
        DialogContent it = content;
        it.setTitleItem(buildFooterCell$default(this, this.titleRes, this.titleText, null, null, null, 28, null));
        it.setMessageItem(buildFooterCell$default(this, this.messageRes, this.messageText, null, null, null, 28, null));
        it.setActionItem(buildFooterCell(this.actionRes, this.actionText, this.textColor, this.textSize, this.lineSpacing));
        it.setSecondaryItem(buildFooterCell$default(this, this.secondaryRes, this.secondaryText, null, null, null, 28, null));
        it.setConfirmItem(buildFooterCell$default(this, this.confirmRes, this.confirmText, null, null, null, 28, null));
        it.setCancelItem(buildFooterCell$default(this, this.cancelRes, this.cancelText, null, null, null, 28, null));
        // Mask 224 = 32|64|128 nulls only the last three styling arguments; footerColor passes
        // through because bit 16 is clear.
        it.setContentItem(buildContentCell$default(this, this.contentRes, this.contentText, this.footerRes, this.footerText, this.footerColor, null, null, null, 224, null));
        // The flags are copied on every rebuild, so the helper reflects the builder as it stood at
        // the last buildContent.
        this.helper.setCancelable(this.cancelable);
        this.helper.setSingleButton(this.singleButton);
        this.helper.setOutsideDismissible(this.outsideDismissible);
        this.helper.setContent(it);
        this.content = it;
        return it;
    }

    // Returns the cached content, building it on first use.
    public final DialogContent getOrBuildContent() {
        DialogContent content = this.content;
        if (content == null) {
            return buildContent();
        }
        return content;
    }

    @NonNull2
    public final DialogBuilder setOutsideDismissible(boolean outsideDismissible) {
        this.outsideDismissible = outsideDismissible;
        return this;
    }

    /**
     * Arguments arrive as contentRes, contentText, footerRes, footerText, footerColor, then three
     * styling values; null is returned only when the first five are all null, since the styling
     * values play no part in that test. TextItem gets the footer pair and color first, then the
     * content pair.
     */
    public final TextItem buildContentCell(Integer result, String text, Integer result2, String text2, Integer integer, Integer integer2, Float float_, Float float_2) {
        if (result != null || text != null || result2 != null || text2 != null || integer != null) {
            return new TextItem(result2, text2, integer, null, result, text, null, null, integer2, float_, float_2, null);
        }
        return null;
    }

    // The mask bits mark which trailing arguments take their default value.
    public static TextItem buildContentCell$default(DialogBuilder dialogBuilder, Integer num, String str, Integer num2, String str2, Integer num3, Integer num4, Float f, Float f2, int i, Object obj) {
        return dialogBuilder.buildContentCell(num, str, num2, str2, (i & 16) != 0 ? null : num3, (i & 32) != 0 ? null : num4, (i & 64) != 0 ? null : f, (i & 128) != 0 ? null : f2);
    }

    /**
     * Returns null when neither the id nor the text is set, so that slot gets no item; styling
     * values alone never produce one.
     */
    public final ItemStyle buildFooterCell(Integer integer, String str, Integer integer2, Float float_, Float float_2) {
        if (integer != null || str != null) {
            return new ItemStyle(null, integer, str, null, null, integer2, float_, float_2, null);
        }
        return null;
    }

    /**
     * The callers pass mask 28 = 4|8|16, which sets color, size and line spacing to null.
     */
    public static ItemStyle buildFooterCell$default(DialogBuilder dialogBuilder, Integer num, String str, Integer num2, Float f, Float f2, int i, Object obj) {
        return dialogBuilder.buildFooterCell(num, str, (i & 4) != 0 ? null : num2, (i & 8) != 0 ? null : f, (i & 16) != 0 ? null : f2);
    }

    /**
     * This second group of action setters ends in setActionRes or setActionText through the
     * styled/full wrappers, with the same masks and defaults as the first group.
     */
    @JvmOverloads
    @NonNull2
    public final DialogBuilder setActionResSimple(@StringRes int actionRes) {
        return withActionResDefaults$default(this, actionRes, null, null, null, 14, null);
    }

    @JvmOverloads
    @NonNull2
    public final DialogBuilder setActionResColored(@StringRes int actionRes, @Nullable Integer textColor) {
        return withActionResDefaults$default(this, actionRes, textColor, null, null, 12, null);
    }

    @JvmOverloads
    @NonNull2
    public final DialogBuilder setActionResSized(@StringRes int actionRes, @Nullable Integer textColor, @Nullable Float textSize) {
        return withActionResDefaults$default(this, actionRes, textColor, textSize, null, 8, null);
    }

    @JvmOverloads
    @NonNull2
    public final DialogBuilder setActionResStyled(@StringRes int actionRes, @Nullable Integer textColor, @Nullable Float textSize, @Nullable Float lineSpacing) {
        setActionRes(actionRes, textColor, textSize, lineSpacing);
        return this;
    }

    @JvmOverloads
    @NonNull2
    public final DialogBuilder setActionTextSimple(@NonNull2 String text) {
        return withActionTextDefaults$default(this, text, null, null, null, 14, null);
    }

    @JvmOverloads
    @NonNull2
    public final DialogBuilder setActionTextColored(@NonNull2 String text, @Nullable Integer textColor) {
        return withActionTextDefaults$default(this, text, textColor, null, null, 12, null);
    }

    @JvmOverloads
    @NonNull2
    public final DialogBuilder setActionTextSized(@NonNull2 String text, @Nullable Integer textColor, @Nullable Float textSize) {
        return withActionTextDefaults$default(this, text, textColor, textSize, null, 8, null);
    }

    @JvmOverloads
    @NonNull2
    public final DialogBuilder setActionTextFull(@NonNull2 String text, @Nullable Integer textColor, @Nullable Float textSize, @Nullable Float lineSpacing) {
        setActionText(text, textColor, textSize, lineSpacing);
        return this;
    }

    /**
     * Bit 8 turns an omitted line spacing into 1.0f, unlike the resource version below, where it
     * becomes null.
     */
    public static DialogBuilder applyActionTextDefaults$default(DialogBuilder dialogBuilder, String str, Integer num, Float f, Float f2, int i, Object obj) {
        return dialogBuilder.setActionText(str, (i & 2) != 0 ? null : num, (i & 4) != 0 ? null : f, (i & 8) != 0 ? Float.valueOf(1.0f) : f2);
    }

    public static DialogBuilder applyActionResDefaults$default(DialogBuilder dialogBuilder, int i, Integer num, Float f, Float f2, int i2, Object obj) {
        return dialogBuilder.setActionRes(i, (i2 & 2) != 0 ? null : num, (i2 & 4) != 0 ? null : f, (i2 & 8) != 0 ? null : f2);
    }

    public static DialogBuilder withActionResDefaults$default(DialogBuilder dialogBuilder, int i, Integer num, Float f, Float f2, int i2, Object obj) {
        return dialogBuilder.setActionResStyled(i, (i2 & 2) != 0 ? null : num, (i2 & 4) != 0 ? null : f, (i2 & 8) != 0 ? null : f2);
    }

    public static DialogBuilder withActionTextDefaults$default(DialogBuilder dialogBuilder, String str, Integer num, Float f, Float f2, int i, Object obj) {
        return dialogBuilder.setActionTextFull(str, (i & 2) != 0 ? null : num, (i & 4) != 0 ? null : f, (i & 8) != 0 ? Float.valueOf(1.0f) : f2);
    }

    /**
     * Each of bits 1, 2 and 4 turns its flag to true when set; mask 7 applies the tip title,
     * confirm and cancel labels.
     */
    public static DialogBuilder withButtonsDefaults$default(DialogBuilder dialogBuilder, boolean z, boolean z2, boolean z3, int i, Object obj) {
        return dialogBuilder.setButtons((i & 1) != 0 ? true : z, (i & 2) != 0 ? true : z2, (i & 4) != 0 ? true : z3);
    }
}
