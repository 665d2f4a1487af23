/*
 * Wraps a Dialog built from a DialogSuperBinding layout that is configured through the nested
 * Builder. The Builder stores optional binders for text, the list and the root background. build()
 * calls bindDialog, which sets view visibility in onShow, applies each binder and then sets the
 * content view. It then creates the holder and registers it as the factory's disposable. The
 * holder sends text and list-item clicks to one ClickListener; FunctionClickListener lets lambdas
 * fill that role. initView tears the dialog down on the main thread.
 */
package unnamed

import android.app.Dialog
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import unnamed.DialogHost.DialogPresenter
import com.ralbenex.commont.databinding.DialogSuperBinding
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.dialog.adapter.DialogItemAdapter
import com.ralbenex.commont.widget.autofit.AutoFitTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SuperDialogHolder(
    val builder: Builder,
    dialog: Dialog,
) : DialogHost<DialogSuperBinding, Dialog>(builder,dialog),OnItemClickListener {

    private var clickListener: ClickListener?=null

    val binding:DialogSuperBinding

    val iconView:ImageView


    init {
        binding=presenter.binding
        presenter.binding.setModel(this)
        iconView=binding.close
    }

    /**
     * This initializer reads binding, so it depends on the init block above having assigned
     * binding first; property initializers and init blocks run in declaration order.
     */
    val titleView:AutoFitTextView = binding.action

    fun getClickListener(): ClickListener? = clickListener

    // Detaches from the factory's lifecycle, dismisses the dialog and releases the presenter.
    @MainThread
    private fun releaseResources(){
        // Any exception during teardown is passed to AppFeatures.reportException instead of
        // propagating to the caller.
        try {
            builder.factory.lifecycleOwner.lifecycle.removeObserver(builder.factory)
            if (dialog.isShowing){
                dialogDismiss()
            }
            presenter.onDismiss()
        }catch (throwable: Exception){
            AppFeatures.reportException(throwable)
        }
    }

    override fun onPositiveClick(view: View){
        // Whatever view was clicked, the listener receives binding.cancel, the view exposed as
        // descriptionView.
        clickListener?.onTextClick(binding.cancel)
    }

    /**
     * Releases resources rather than building views. Off the main thread, the release is posted to
     * the factory's lifecycleScope. If that lifecycle is already destroyed, the scope is cancelled
     * and the launched release does not run.
     */
    override fun initView() {
        // Releasing must happen on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            releaseResources()
        }else{
            builder.factory.lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                releaseResources()
            }
        }

    }

    /**
     * This is null when no list binder was created, and then setClickListener has no adapter to
     * update.
     */
    val adapter:DialogItemAdapter<ListBuilder<Builder>>?
        get() = builder.listBinder?.adapter


    /**
     * Each create*Binder call replaces any earlier binder of the same kind. A binder left null
     * hides its view in onShow.
     */
    class Builder(
        binding: DialogSuperBinding,
        val factory: DialogBuildFactory
    ) :DialogPresenter<DialogSuperBinding,Dialog>(binding){

        var titleBinder:TextBuilder<Builder>?=null

        var iconBinder:TextBuilder<Builder>?=null

        var subtitleBinder:TextBuilder<Builder>?=null

        var listBinder:ListBuilder<Builder>?=null

        var rootBinder: ViewBackgroundTarget<Builder>?=null

        var iconEnabled:Boolean=false

        var padding: Rect?=null

        /**
         * Each call builds a new holder and a new Dialog.
         */
        override fun getHost(): DialogHost<DialogSuperBinding, Dialog> = build()

        /**
         * A new Dialog is created on every access. Its window background is made transparent so
         * the layout's own background shows.
         */
        override fun getDialog(): Dialog {
                val dialog1 = Dialog(binding.root.context)
                dialog1.window?.setBackgroundDrawableResource(com.ralbenex.commont.R.color.transparent)
                return dialog1
            }

        fun withIconEnabled(enabled:Boolean):Builder{
            iconEnabled=enabled
            return this
        }

        val iconView: ImageView
            get() = binding.close

        val titleView: AutoFitTextView
            get() = binding.action

        val descriptionView: AutoFitTextView
            get() = binding.cancel

        val footerView: AutoFitTextView
            get() = binding.content

        val listView: RecyclerView
            get()= binding.list


        /**
         * The four views read here are always hidden. Each remaining view is shown only if its
         * binder exists, except the icon view, which follows iconEnabled. iconBinder controls
         * descriptionView and subtitleBinder controls footerView.
         */
        override fun onShow() {
            val tip = binding.tip
            val confirm = binding.positive
            val subtitle = binding.neutral
            val hint = binding.hint

            hideViews( tip, confirm, subtitle, hint)
            setViewsVisible(iconBinder!=null,descriptionView)
            setViewsVisible(subtitleBinder!=null,footerView)
            setViewsVisible(iconEnabled,iconView)
            setViewsVisible(titleBinder!=null,titleView)
            setViewsVisible(listBinder!=null,listView)

        }

        override fun onDismiss() {
            titleBinder?.refreshBinder()
            listBinder?.release()
            iconBinder?.refreshBinder()
            rootBinder?.detach()
        }

        override fun build(): SuperDialogHolder {
            // The Dialog is read once so that the same instance receives the content view and is
            // passed to the holder.
            val dialog = dialog
            bindDialog(dialog)
            val holder = SuperDialogHolder(
                this,
                dialog
            )

            // This overwrites any earlier holder, so the factory tracks only the most recently
            // built one.
            factory.disposable=holder
            return holder
        }

        fun createRootBinder(): ViewBackgroundTarget<Builder> {
            val binder = ViewBackgroundTarget(this)
            rootBinder = binder
            return binder
        }

        fun createIconBinder(): TextBuilder<Builder> {
            val exit = TextBuilder(this)
            iconBinder = exit
            return exit
        }

        fun createSubtitleBinder(): TextBuilder<Builder> {
            val exit = TextBuilder(this)
            subtitleBinder = exit
            return exit
        }

        fun createListBinder(): ListBuilder<Builder> {
            val exit = ListBuilder(this)
            listBinder = exit
            return exit
        }


        fun createTitleBinder(): TextBuilder<Builder> {
            val exit = TextBuilder(this)
            titleBinder = exit
            return exit
        }

        override fun bindDialog(dialog: Dialog) {
            // Visibility is settled before the binders fill in the views.
            onShow()
            titleBinder?.applyTo(titleView)
            subtitleBinder?.applyTo(footerView)
            listBinder?.applyTo(listView)
            iconBinder?.applyTo(descriptionView)

            // The binder passes in its own removeOnLayout setting.
            rootBinder?.let { it.attachTo(binding.root, it.removeOnLayout) }
            // Padding is overridden only when set; otherwise the layout's padding is kept.
            padding?.let {
                binding.root.setPadding(it.left, it.top, it.right, it.bottom)
            }

            // The content view is set last, after every binder has been applied.
            dialog.setContentView(binding.root)
        }

    }


    /**
     * The cast holds because setClickListener registers this holder only on the list binder's
     * DialogItemAdapter.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, View: View, position: Int) {
        clickListener?.onListItemClick((adapter as DialogItemAdapter<*>), View, position)
    }

    interface ClickListener {
        fun onTextClick(textView: TextView)

        fun onListItemClick(
            adapter: DialogItemAdapter<*>,
            view: View,
            position: Int,
        )
    }

    fun getOrCreateFunctionListener(): FunctionClickListener {
        // An existing FunctionClickListener is reused, so setting one handler keeps the other. Any
        // other kind of listener is replaced.
        val existing = clickListener as? FunctionClickListener
        return existing ?: FunctionClickListener(this).also { setClickListener(it) }
    }

    class FunctionClickListener(
        private val owner: SuperDialogHolder,
    ) : ClickListener {

        var itemHandler: ((SuperDialogHolder, DialogItemAdapter<*>, Int) -> Unit)? = null
        var textHandler:((SuperDialogHolder, TextView) -> Unit)?=null

        override fun onTextClick(textView: TextView) {
            textHandler?.invoke(owner,textView)
        }

        override fun onListItemClick(
            adapter: DialogItemAdapter<*>,
            view: View,
            position: Int,
        ) {
            itemHandler?.invoke(owner, adapter, position)
        }
    }

    fun setItemClickHandler(
        function: ((SuperDialogHolder, DialogItemAdapter<*>, Int) -> Unit)?,
    ): SuperDialogHolder {
        getOrCreateFunctionListener().itemHandler = function
        return this
    }

    fun setTextClickHandler(
        function: ((SuperDialogHolder, TextView) -> Unit)?,
    ): SuperDialogHolder {
        getOrCreateFunctionListener().textHandler = function
        return this
    }


    fun setClickListener(clickListener: SuperDialogHolder.ClickListener?){

        this.clickListener=clickListener
        // The holder registers itself as the adapter's item listener only while a listener exists;
        // passing null also clears the adapter's listener.
        if (clickListener!=null) adapter?.setOnItemClickListener(this)
        else adapter?.setOnItemClickListener(null)
    }

    fun setIconVisible(visible:Boolean){

        // GONE also removes the icon from layout, so it takes up no space.
        if (visible) iconView.visibility=View.VISIBLE
        else iconView.visibility=View.GONE
    }


}
