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
import unnamed.BitmapGenerator
import unnamed.CommonDialog
import unnamed.CompositeWrapDrawable
import unnamed.DensityUtils2
import unnamed.DialogBuilder
import unnamed.DialogBuilder2
import unnamed.DialogBuilder3
import unnamed.DialogContent
import unnamed.DialogHolder
import unnamed.SnapItemConfig
import unnamed.StringResolver2
import unnamed.SuperDialogHolder

/**
 * Registers with lifecycleOwner so that on ON_DESTROY the current DialogHolder receives initView.
 */
class DialogBuildFactory(val context: Activity, val lifecycleOwner: LifecycleOwner) :
    LifecycleObserver {


    constructor(activity: AppCompatActivity) : this(activity, activity)

    constructor(activity: FragmentActivity) : this(activity, activity)

    /**
     * requireActivity throws unless the fragment is attached. The fragment's own lifecycle, not
     * its view's, drives onDestroy.
     */
    constructor(fragment: Fragment) : this(fragment.requireActivity(), fragment)

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }


    private var binding: DialogSuperBinding? = null

    /**
     * binding is never assigned here, so every builder gets a freshly inflated DialogSuperBinding
     * from the Activity context.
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
        builder.setImageVisible(config.isImageVisible)
        val fixedWidth = config.fixedWidth
        builder.setFixedWidth(fixedWidth)
        //设置内容背景
        val text = config.contentBackground
        if (text != null) {
            builder.createContentAction().setBackground(text)
        }
        //设置第一个按钮
        val firstButton = config.firstButton
        if (firstButton != null) {
            builder.createFirstAction().setTextBean(firstButton).done()
        }
        //设置第二个按钮
        val secondButton = config.secondButton
        if (secondButton != null) {
            builder.createSecondAction().setTextBean(secondButton).done()
        }
        //设置第三个按钮
        val thirdButton = config.thirdButton
        if (thirdButton != null) {
            builder.createThirdAction().setTextBean(thirdButton).done()
        }
        //设置第四个按钮
        val fourButton = config.fourthButton
        if (fourButton != null) {
            builder.createFourthAction().setTextBean(fourButton).done()
        }
        //设置第五个按钮
        val fiveButton = config.fifthButton
        if (fiveButton != null) {
            builder.createFifthAction().setTextBean(fiveButton).done()
        }
        //设置第六个按钮
        val sixButton = config.sixthButton
        if (sixButton != null) {
            builder.createSixthAction().setTextBean(sixButton).done()
        }
        //设置第7个个按钮
        val sevenButton = config.seventhButton
        if (sevenButton != null) {
            // The seventh slot takes its config through setContent instead of setTextBean.
            builder.createSeventhAction().setContent(sevenButton).done()
        }
        return builder
    }

    @Deprecated("use AbandonEditingDialog")
    fun createBackTipDialog(): CommonDialog {
        return newTextDialogBuilder().setTitleRes(R.string.v_dialog_title)
            .setActionResStyled(R.string.v_dialog_back_tip)
            .setCancelButtonRes(R.string.dialog_cancel)
            .setConfirmButtonRes(R.string.dialog_confirm)
            .setOutsideDismissible(false)
            .setCancelable(false)
            .also {
                // The third button copies the first button's text color and the sixth copies the
                // fifth's. A null source leaves null.
                it.buildContent().apply {
                    thirdButton?.textColor = firstButton?.textColor
                    sixthButton?.textColor = fifthButton?.textColor
                }
            }
            .build()
            .bindVisibility(false)
    }

    /**
     * A translucent black backdrop with 12dp corners, converted using the application's density.
     */
    fun createBackdrop(): CompositeWrapDrawable {
        val color = BitmapGenerator.getColor(context, R.color.black_alpha_56)
        return CompositeWrapDrawable().apply {
            cornerRadius = DensityUtils2.dp2px(AppUtils.getApplication(), 12f)
            endSide.setColor(color)
        }
    }

    fun createNetErrorDialog(pro: Boolean): CommonDialog {
        return newTextDialogBuilder().setTitleRes(R.string.v_dialog_title)
            .setActionResStyled(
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
        builder.setPadding2(config.bounds)

        val title = config.endPosition
        if (title != null) {
            builder.createTitleBinder().setTextBean(title).done()
        }

        val icon = config.startPosition
        if (icon != null) {
            builder.createIconBinder().setTextBean(icon).done()
        }

        val root = config.itemOffsetFunction
        if (root != null) {
            builder.createRootBinder().setBackground(root).done()
        }

        val subTitle = config.centerPosition
        if (subTitle != null) {
            builder.createSubtitleBinder().setTextBean(subTitle).done()
        }
        //是否显示icon和title
        builder.withIconEnabled(config.isSnapToEnd)

        val itemBeans = config.appliedItems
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
            listBinder.newItem().let { itemBuilder ->
                //设置item的宽
                itemBuilder.setMatchWidth(config.isSnapEnabled)
                //设置左侧
                val left = it.defaultTextBean2
                if (left != null) {
                    itemBuilder.createLeftBinder().setTextBean(left).done()
                }
                //设置中间
                val center = it.selectTextBean2
                if (center != null) {
                    itemBuilder.createCenterBinder().setTextBean(center).done()
                }
                //设置右侧
                val right = it.rightTextBean2
                if (right != null) {
                    itemBuilder.createRightBinder().setTextBean(right).done()
                }

                // Each item is finished before the next newItem, and listBinder.done follows all
                // items.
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
        return newTextDialogBuilder()
            .setActionResStyled(messageRes)
            .build()
            .bindVisibility(true)

    }

    fun createVipDialog(
        num: Int = EffectSettings.defaultVipCount(),
        fromShare: Boolean = true,
    ): CommonDialog {
        return newTextDialogBuilder()
            .setActionTextFull(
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
                    // The literal is a Long because it exceeds Int.MAX_VALUE; toInt keeps the ARGB
                    // bits with full alpha.
                    sixthButton?.textColor = 0xFF3D73FF.toInt()
                }
            }
            .build()
            .let {
                // The underlying Dialog is also made non-cancelable; let returns bindVisibility's
                // CommonDialog.
                it.dialog.setCancelable(false)
                it.bindVisibility(false)
            }
    }


    fun createOversizeDialog(): CommonDialog {
        return newTextDialogBuilder().setTitleRes(R.string.v_dialog_title)
            .setActionResStyled(R.string.v_dialog_oversize_tip)
            .setCancelButtonRes(R.string.dialog_cancel)
            .setConfirmButtonRes(R.string.dialog_confirm)
            .setOutsideDismissible(false)
            .setCancelable(false)
            .also {
                it.buildContent().apply {
                    thirdButton?.textColor = firstButton?.textColor
                    sixthButton?.textColor = fifthButton?.textColor
                }
            }
            .build()
            .bindVisibility(false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        disposable?.apply {
            initView()
        }
    }


    private var disposable: DialogHolder? = null

    /**
     * Replacing the holder calls initView on the previous one first. Passing the current holder
     * again does nothing.
     */
    fun setDisposable(signer: DialogHolder) {
        if (disposable != signer) {
            disposable?.initView()
            disposable = signer
        }
    }

    fun showRatingDialog(): Dialog? {
        // getPreferences is scoped to this Activity, so the rated flag is tracked per Activity
        // class.
        val sp = context.getPreferences(Context.MODE_PRIVATE)
        val key = "Rating"
        // Once the flag is set, no dialog is built and null is returned.
        if (sp.getBoolean(key, false)) {
            return null
        }

        val builder = newRatingBuilder()
            .setTitleRes(R.string.d_score_title)
            .setMessageRes(R.string.d_score_content)
            .addItemRes(R.string.d_score_praise)
            .addItemRes(R.string.d_score_make_complaints)
            .addItemRes(R.string.d_score_skip)
            .setCancelable(false)
            .setCanceledOnTouchOutside(true)
        // setup runs on the created dialog before build.
        builder.createDialog().setup()

        val dialog = builder
            .build()
            .apply {
                // The listener dismisses the dialog and sets the flag when a store-bound item is
                // chosen.
                setClickListener(RatingListener(this, sp, key, this@DialogBuildFactory))
            }
        return dialog.dialog
    }

    fun createResetDialog(): CommonDialog {
        return newTextDialogBuilder().setTitleRes(R.string.v_dialog_title)
            .setActionResStyled(R.string.v_dialog_reset_tip)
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
            .setActionResStyled(messageRes)
            .setCancelButtonRes(R.string.dialog_cancel)
            .setConfirmButtonRes(R.string.continue_work)
            .build()
            .bindVisibility(true)
    }


    fun newLoadingBuilder(@StringRes resId: Int): AutoDismissDialog.Builder {
        return buildLoading(null, resId)
    }

    fun newLoadingBuilderText(text: String): AutoDismissDialog.Builder {
        return buildLoading(text, null)
    }

    /**
     * Exactly one of text or resId is non-null. White text is shown on the non-interactive
     * backdrop container.
     */
    private fun buildLoading(text: String?, @StringRes resId: Int?): AutoDismissDialog.Builder {
        val builder = AutoDismissDialog.Builder(this.findCacheSuperBinding(), this)
        builder.createPresenter().setText(text).setTextRes(resId).setTextColor(Color.WHITE)
            .container().setEnabled(false).setBackground(createBackdrop())
            .done()
            .commit()
        return builder
    }
}
