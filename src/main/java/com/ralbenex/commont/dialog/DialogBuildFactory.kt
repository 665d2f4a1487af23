/*
 * Creates dialogs for one activity and lifecycle owner. Builders for CommonDialog,
 * SuperDialogHolder and AutoDismissDialog receive a DialogSuperBinding from findCacheSuperBinding
 * plus this factory, while DialogBuilder, DialogBuilder2 and DialogBuilder3 receive only the
 * factory. buildFromConfig and buildListFromConfig translate config objects into builder slots,
 * and the create methods are fixed presets of title, message, buttons and cancel behaviour. The
 * factory registers itself with the owner's lifecycle on construction, and disposable holds the
 * current DialogHolder; replacing it or reaching ON_DESTROY calls initView on the old holder.
 */
package com.ralbenex.commont.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.R
import com.ralbenex.commont.databinding.DialogSuperBinding
import unnamed.EffectSettings
import unnamed.AutoDismissDialog
import unnamed.RoundedBorderDrawable
import unnamed.BitmapGenerator
import unnamed.CommonDialog
import unnamed.DensityUtils2
import unnamed.DialogBuilder
import unnamed.DialogBuilder2
import unnamed.DialogBuilder3
import unnamed.DialogContent
import unnamed.DialogHolder
import unnamed.SnapItemConfig
import unnamed.StringResolver2
import unnamed.SuperDialogHolder
import unnamed.ViewBackgroundTarget

class DialogBuildFactory(val context: Activity, val lifecycleOwner: LifecycleOwner) :
    LifecycleObserver {


    /**
     * An AppCompatActivity or FragmentActivity serves as both context and lifecycle owner. For a
     * Fragment, the host activity is the context and the fragment's lifecycle drives onDestroy;
     * requireActivity throws if the fragment is not attached.
     */
    constructor(activity: AppCompatActivity) : this(activity, activity)

    constructor(activity: FragmentActivity) : this(activity, activity)

    constructor(fragment: Fragment) : this(fragment.requireActivity(), fragment)

    init {
        // Registering in init means every constructor subscribes, so onDestroy runs when the owner
        // reaches ON_DESTROY.
        lifecycleOwner.lifecycle.addObserver(this)
    }


    private var binding: DialogSuperBinding? = null

    /**
     * Returns the stored binding when one is set; otherwise it inflates a new DialogSuperBinding
     * with the activity's LayoutInflater.
     */
    private fun findCacheSuperBinding(): DialogSuperBinding {
        return binding ?: this.let {
            DialogSuperBinding.inflate(LayoutInflater.from(it.context))
        }
    }

    fun newDialogBuilder(): CommonDialog.Builder {
        return CommonDialog.Builder(findCacheSuperBinding(), this)
    }

    /**
     * 构建 也可以直接调用 CommonDialog.Builder 内的方法
     * TextBuilder 也一样
     */
    fun buildFromConfig(config: DialogContent): CommonDialog.Builder {
        //创建builder
        val builder = newDialogBuilder()
        // Image visibility and fixedWidth are always copied. Every other slot is created only when
        // its config item is non-null, so a null item leaves that slot unconfigured.
        builder.withImageVisible(config.isImageVisible)
        val fixedWidth = config.fixedWidth
        builder.fixedWidth = fixedWidth
        //设置内容背景
        val text = config.contentBackground
        if (text != null) {
            // contentBackground is applied as the content action's drawable without a build()
            // call, unlike the item slots below.
            builder.createContentAction().setDrawable(text)
        }
        //设置第一个按钮
        val firstButton = config.titleItem
        if (firstButton != null) {
            builder.createFirstAction().applyAttributes(firstButton).build()
        }
        //设置第二个按钮
        val secondButton = config.messageItem
        if (secondButton != null) {
            builder.createSecondAction().applyAttributes(secondButton).build()
        }
        //设置第三个按钮
        val thirdButton = config.actionItem
        if (thirdButton != null) {
            builder.createThirdAction().applyAttributes(thirdButton).build()
        }
        //设置第四个按钮
        val fourButton = config.secondaryItem
        if (fourButton != null) {
            builder.createFourthAction().applyAttributes(fourButton).build()
        }
        //设置第五个按钮
        val fiveButton = config.confirmItem
        if (fiveButton != null) {
            builder.createFifthAction().applyAttributes(fiveButton).build()
        }
        //设置第六个按钮
        val sixButton = config.cancelItem
        if (sixButton != null) {
            builder.createSixthAction().applyAttributes(sixButton).build()
        }
        //设置第7个个按钮
        val sevenButton = config.contentItem
        if (sevenButton != null) {
            // The seventh slot is a TextItem, so its input hint and type are applied as well.
            builder.createSeventhAction().applyAttributes(sevenButton).build()
        }
        return builder
    }

    /**
     * Keeps both buttons but blocks dismissal by outside touch and by cancel.
     */
    @Deprecated("use AbandonEditingDialog")
    fun createBackTipDialog(): CommonDialog {
        return newTextDialogBuilder().setTitleRes(R.string.v_dialog_title)
            .setActionResSimple(R.string.v_dialog_back_tip)
            .setCancelButtonRes(R.string.dialog_cancel)
            .setConfirmButtonRes(R.string.dialog_confirm)
            .setOutsideDismissible(false)
            .setCancelable(false)
            .also {
                // Recolours the built content: the action text takes the title's colour and cancel
                // takes confirm's. A missing title or confirm item assigns null.
                it.buildContent().apply {
                    actionItem?.textColor = titleItem?.textColor
                    cancelItem?.textColor = confirmItem?.textColor
                }
            }
            .build()
            .bindVisibility(false)
    }

    fun createBackdrop(): RoundedBorderDrawable {
        // Corner radius is 12 dp converted to pixels with the application context, and the colour
        // from R.color.black_alpha_56 goes to the end side.
        val color = BitmapGenerator.getColor(context, R.color.black_alpha_56)
        return RoundedBorderDrawable().apply {
            setCornerRadius(DensityUtils2.dp2px(AppUtils.getApplication(), 12f).toFloat())
            getEndSide().setColor(color)
        }
    }

    /**
     * pro picks the content text. Both variants share the retry confirm button and block outside
     * and back dismissal.
     */
    fun createNetErrorDialog(pro: Boolean): CommonDialog {
        return newTextDialogBuilder().setTitleRes(R.string.v_dialog_title)
            .setActionResSimple(
                if (pro) {
                    R.string.dialog_ie_ai_content
                } else {
                    R.string.dialog_net_error
                },
            )
            .setCancelButtonRes(R.string.dialog_cancel)
            .setConfirmButtonRes(R.string.dialog_ie_ai_retry)
            .setOutsideDismissible(false)
            .setCancelable(false)
            .build()
            .bindVisibility(false)
    }

    fun newListBuilder(): SuperDialogHolder.Builder {
        return SuperDialogHolder.Builder(findCacheSuperBinding(), this)
    }

    /**
     * 构建 也可以直接调用 SuperDialogHolder.Builder 内的方法
     * ListBuilder 也一样
     */
    fun buildListFromConfig(config: SnapItemConfig): SuperDialogHolder.Builder {
        //创建builder
        val builder = newListBuilder()
        // padding comes from config.bounds, and icon visibility from isSnapToEnd, before the item
        // list is examined, so both apply even when there are no items.
        builder.padding = config.bounds

        val title = config.endPosition
        if (title != null) {
            builder.createTitleBinder().applyAttributes(title).build()
        }

        val icon = config.startPosition
        if (icon != null) {
            builder.createIconBinder().applyAttributes(icon).build()
        }

        val root = config.itemOffsetFunction
        if (root != null) {
            builder.createRootBinder().setDrawable(root).build()
        }

        val subTitle = config.centerPosition
        if (subTitle != null) {
            builder.createSubtitleBinder().applyAttributes(subTitle).build()
        }
        //是否显示icon和title
        builder.withIconEnabled(config.isSnapToEnd)

        val itemBeans = config.appliedItems
        // With no items the method returns early, so viewWidth, viewHeight and snapIndex are never
        // applied.
        if (itemBeans.isNullOrEmpty()) {
            return builder
        }

        val listBinder = builder.createListBinder()

        //布局宽高
        listBinder.setSize(config.viewWidth, config.viewHeight)

        //设置选中的item下标
        listBinder.setSelectedIndex(config.snapIndex)

        //构建列表
        itemBeans.forEach {
            // Each item gets a fresh item builder whose left, center and right binders come from
            // defaultTextBean, selectTextBean and rightTextBean. done is called for each item
            // before listBinder.done closes the list.
            listBinder.newItem().let { itemBuilder ->
                //设置item的宽
                itemBuilder.setMatchWidth(config.isSnapEnabled)
                //设置左侧
                val left = it.defaultTextBean
                if (left != null) {
                    itemBuilder.createLeftBinder().applyAttributes(left).build()
                }
                //设置中间
                val center = it.selectTextBean
                if (center != null) {
                    itemBuilder.createCenterBinder().applyAttributes(center).build()
                }
                //设置右侧
                val right = it.rightTextBean
                if (right != null) {
                    itemBuilder.createRightBinder().applyAttributes(right).build()
                }

                itemBuilder.done()
            }
        }

        listBinder.done()

        return builder
    }

    /**
     * 获取自定义 Dialog Builder
     */
    fun newCustomBuilder(): DialogBuilder2 {
        return DialogBuilder2(this)
    }

    /**
     * 新建评分对话框
     */
    fun newRatingBuilder(): DialogBuilder3 {
        return DialogBuilder3(this)
    }

    fun newTextDialogBuilder(): DialogBuilder {
        return DialogBuilder(this)
    }

    fun createMessageDialog(
        @StringRes
        messageRes: Int = R.string.not_network,
    ): CommonDialog {
        // A message-only dialog with no title or buttons set here; the default message is
        // R.string.not_network.
        return newTextDialogBuilder()
            .setActionResSimple(messageRes)
            .build()
            .bindVisibility(true)

    }

    /**
     * num is formatted into the content string, and fromShare chooses the cancel label.
     */
    fun createVipDialog(
        num: Int = EffectSettings.shareUnlockMaxTimes,
        fromShare: Boolean = true,
    ): CommonDialog {
        return newTextDialogBuilder()
            .setActionTextSimple(
                StringResolver2.getString(R.string.dialog_ie_content, num),
            )
            .setCancelButtonRes(
                if (fromShare) {
                    R.string.share_app_btn_cancel
                } else {
                    R.string.dialog_ie_vip_cancel
                },
            )
            .setConfirmButtonRes(R.string.dialog_ie_vip_conform)
            .setOutsideDismissible(false)
            .setCancelable(false)
            .also {
                it.buildContent().apply {
                    // 0xFF3D73FF is a Long literal; toInt keeps its low 32 bits as a fully opaque
                    // ARGB colour.
                    cancelItem?.textColor = 0xFF3D73FF.toInt()
                }
            }
            .build()
            .let {
                // Cancelable is also turned off on the underlying Dialog, on top of the builder's
                // setCancelable(false).
                it.dialog.setCancelable(false)
                it.bindVisibility(false)
            }
    }


    fun createOversizeDialog(): CommonDialog {
        return newTextDialogBuilder().setTitleRes(R.string.v_dialog_title)
            .setActionResSimple(R.string.v_dialog_oversize_tip)
            .setCancelButtonRes(R.string.dialog_cancel)
            .setConfirmButtonRes(R.string.dialog_confirm)
            .setOutsideDismissible(false)
            .setCancelable(false)
            .also {
                it.buildContent().apply {
                    actionItem?.textColor = titleItem?.textColor
                    cancelItem?.textColor = confirmItem?.textColor
                }
            }
            .build()
            .bindVisibility(false)
    }

    /**
     * Calls initView on the current holder when the owner is destroyed; the field itself stays
     * set.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        disposable?.apply {
            initView()
        }
    }


    /**
     * The setter acts only when the new value differs by equals. The previous holder gets initView
     * before it is replaced, assigning null does the same to the old holder, and assigning the
     * current holder again does nothing.
     */
    var disposable: DialogHolder? = null
        set(signer) {
            if (field != signer) {
                field?.initView()
                field = signer
            }
        }

    fun showRatingDialog(): Dialog? {
        // Activity.getPreferences is scoped to this activity class, so the Rating flag is kept per
        // activity. Once RatingListener stores true, no rating dialog is built again and null is
        // returned.
        val sp = context.getPreferences(Context.MODE_PRIVATE)
        val key = "Rating"
        if (sp.getBoolean(key, false)) {
            return null
        }

        // The three items are positions 0, 1 and 2, and RatingListener depends on this order: 0
        // and 1 record the rating and open the store, while 2 only dismisses.
        val builder = newRatingBuilder()
            .setTitleRes(R.string.d_score_title)
            .setMessageRes(R.string.d_score_content)
            .addItemRes(R.string.d_score_praise)
            .addItemRes(R.string.d_score_make_complaints)
            .addItemRes(R.string.d_score_skip)
            .setCancelable(false)
            .setCanceledOnTouchOutside(true)
        builder.createDialog().setup()

        val dialog = builder
            .build()
            .apply {
                // The listener receives the holder, preferences, key and this factory, so it can
                // dismiss, persist the flag and launch the store through the activity.
                setClickListener(RatingListener(this, sp, key, this@DialogBuildFactory))
            }
        return dialog.dialog
    }

    fun createResetDialog(): CommonDialog {
        return newTextDialogBuilder().setTitleRes(R.string.v_dialog_title)
            .setActionResSimple(R.string.v_dialog_reset_tip)
            .setCancelButtonRes(R.string.dialog_cancel)
            .setConfirmButtonRes(R.string.dialog_confirm)
            .setOutsideDismissible(false)
            .setCancelable(false)
            .build()
            .bindVisibility(false)
    }

    /**
     * 创建继续操作[Dialog]
     */
    fun createContinueDialog(@StringRes messageRes: Int = R.string.unfinished_work): CommonDialog {
        return newTextDialogBuilder()
            .setActionResSimple(messageRes)
            .setCancelButtonRes(R.string.dialog_cancel)
            .setConfirmButtonRes(R.string.continue_work)
            .build()
            .bindVisibility(true)
    }


    /**
     * The two entry points pass exactly one of a resource id or a text to buildLoading and leave
     * the other null.
     */
    fun newLoadingBuilder(@StringRes resId: Int): AutoDismissDialog.Builder {
        return buildLoading(null, resId)
    }

    fun newLoadingBuilderText(text: String): AutoDismissDialog.Builder {
        return buildLoading(text, null)
    }

    private fun buildLoading(text: String?, @StringRes resId: Int?): AutoDismissDialog.Builder {
        val builder = AutoDismissDialog.Builder(this.findCacheSuperBinding(), this)
        // The text is white and sits on the rounded backdrop from createBackdrop, attached through
        // a ViewBackgroundTarget with setRemoveOnLayout(false).
        val presenter = builder.createPresenter().setText(text).setTextResId(resId).setColor(Color.WHITE)
        presenter.setBinder(ViewBackgroundTarget(presenter).setRemoveOnLayout(false).setDrawable(createBackdrop()))
            .build()
        return builder
    }
}
