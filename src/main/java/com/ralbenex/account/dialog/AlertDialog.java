/*
 * Builds a configurable alert dialog as a DialogFragment in one of six styles: plain message, text
 * input, item list, minimal single button, custom content view, or a layout whose one clickable
 * view id is supplied by the caller. Callers create it with newInstance, chain setters to fill the
 * public configuration fields, then show it. onCreate reads the style from the arguments, and
 * onCreateView inflates the layout and runs initViews. initViews looks up the shared views,
 * applyViewState copies title, message, cancel text and cancel rules onto them, and a switch on
 * the style adjusts the rest. Clicks reach onClick, the sheet adapter's item listener or the
 * custom button handler; cancel always dismisses, while the other clicks dismiss only when no
 * listener is set.
 */
package com.ralbenex.account.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.MovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.account.base.BaseDialogFragment;
import com.ralbenex.usercenter.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapGenerator;

public class AlertDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Layout inflated by onCreateView; setLayoutId must change it before the view is created, and
     * a replacement layout must hold every id that initViews looks up for the chosen style.
     */
    public int layoutId = R.layout.dialog_alert;

    /**
     * Bundle key under which newInstance stores the style and onCreate reads it back.
     */
    public static final String KEY_DIALOG_STYLE = "DIALOG_STYLE";

    /**
     * Kept when the fragment has no arguments; newInstance always supplies a style, which onCreate
     * copies here.
     */
    public int dialogStyle = DialogStyle.MESSAGE;

    /**
     * Option labels for the LIST style; they are appended after the entries built from itemResIds.
     */
    public String[] items = null;
    public int[] itemResIds = null;
    public int[] reservedIds = null;
    /**
     * These configuration fields are set by the chained setters before showing; unlike the style,
     * none of them is written into the arguments Bundle.
     */
    public boolean touchOutsideCancelable = true;
    public boolean backCancelable = true;
    /**
     * In each pair such as cancelResId and cancelText, a non-zero resource id wins over the
     * CharSequence, because bindTextOrHide checks the id first.
     */
    public int cancelResId;
    public CharSequence cancelText;
    public int confirmResId;
    public CharSequence confirmText;
    public View customView;
    /**
     * Id of a view in the inflated layout that gets the click handler in CUSTOM_BUTTON style; zero
     * means no handler is attached.
     */
    public int customButtonId;
    public OnInputButtonListener buttonListener;
    public int hintResId;
    /**
     * Zero leaves the EditText's input type from the layout untouched.
     */
    public int inputType;
    public CharSequence hintText;
    /**
     * Applied to the message view at the end of applyViewState, for example to let spans in the
     * message react to taps.
     */
    public MovementMethod movementMethod;
    public int messageResId;
    public CharSequence messageText;
    public OnInputButtonListener inputListener;
    public OnSheetItemClickListener sheetListener;
    public int titleResId;
    public CharSequence titleText;

    /**
     * rootView is set by onCreateView; the other views are found by initViews, which returns
     * before looking them up in CUSTOM_BUTTON style, so there they stay null.
     */
    public View rootView;
    public FrameLayout contentLayout;
    public TextView titleView;
    public View msgHeaderView;
    public TextView messageView;
    public EditText inputView;
    public TextView cancelButton;
    public TextView confirmButton;
    public RecyclerView buttonListView;
    public LinearLayout buttonLayout;
    /**
     * Created only for the LIST style.
     */
    public AlertSheetAdapter sheetAdapter;

    /**
     * 根据不同的参数进行初始化
     *
     * @param dialogStyle DialogStyle
     * @return AlertDialog
     */
    public static AlertDialog newInstance(@DialogStyle int dialogStyle) {
        // Only the style goes into the arguments, so when the framework recreates the fragment
        // onCreate restores the style while every field set through a setter starts from its
        // default again.
        Bundle args = new Bundle();
        args.putInt(KEY_DIALOG_STYLE, dialogStyle);

        AlertDialog fragment = new AlertDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Each setter stores its value and returns this for chaining; the views read these fields in
     * initViews, and applyViewState can be called again later to re-apply title, message, cancel
     * text and cancel rules.
     */
    public AlertDialog setCancelResId(int cancelResId) {
        this.cancelResId = cancelResId;
        return this;
    }

    public AlertDialog setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public AlertDialog setBackCancelable(boolean backCancelable) {
        this.backCancelable = backCancelable;
        return this;
    }

    public AlertDialog setTouchOutsideCancelable(boolean touchOutsideCancelable) {
        this.touchOutsideCancelable = touchOutsideCancelable;
        return this;
    }

    /**
     * 对话框按钮文字
     *
     * @param confirmRes 确定按钮的id
     * @param cancelRes  取消按钮的id
     * @return AlertDialog
     */
    public AlertDialog setButtonResIds(int confirmRes, int cancelRes) {
        // Zero for either id leaves that button's label to the matching CharSequence or, failing
        // that, to the layout.
        this.confirmResId = confirmRes;
        this.cancelResId = cancelRes;
        return this;
    }

    public AlertDialog setConfirmResId(int confirmResId) {
        this.confirmResId = confirmResId;
        return this;
    }

    public AlertDialog setConfirmText(CharSequence confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    /**
     * 对话框自定义部分视图
     *
     * @param customView View
     * @return AlertDialog
     */
    public AlertDialog setCustomView(View customView) {
        this.customView = customView;
        return this;
    }

    /**
     * 对话框底部按钮视图及其回调
     *
     * @param customButtonId int
     * @param buttonListener OnInputButtonListener
     * @return AlertDialog
     */
    public AlertDialog setButtonListener(int customButtonId, OnInputButtonListener buttonListener) {
        // The listener receives onConfirm with a null EditText, since a custom-button click has no
        // input view; without a listener the click only dismisses.
        this.customButtonId = customButtonId;
        this.buttonListener = buttonListener;
        return this;
    }

    /**
     * 对话框底部按钮视图
     *
     * @param customButtonId int
     * @return AlertDialog
     */
    public AlertDialog setCustomButtonId(int customButtonId) {
        // Without setButtonListener, a click on this view simply dismisses the dialog.
        this.customButtonId = customButtonId;
        return this;
    }

    /**
     * 对话框输入框提示文字
     *
     * @param hintResId int
     * @return AlertDialog
     */
    public AlertDialog setHintResId(int hintResId) {
        this.hintResId = hintResId;
        return this;
    }

    /**
     * 对话框输入框类型
     *
     * @param inputType InputType
     * @return AlertDialog
     */
    public AlertDialog setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    /**
     * 对话框输入框提示文字
     *
     * @param hintText CharSequence
     * @return AlertDialog
     */
    public AlertDialog setHintText(CharSequence hintText) {
        this.hintText = hintText;
        return this;
    }

    /**
     * 设置消息文字可点击
     *
     * @param movementMethod MovementMethod
     * @return AlertDialog
     */
    public AlertDialog setMovementMethod(MovementMethod movementMethod) {
        this.movementMethod = movementMethod;
        return this;
    }

    /**
     * 对话框消息内容
     *
     * @param messageResId int
     * @return AlertDialog
     */
    public AlertDialog setMessageResId(int messageResId) {
        this.messageResId = messageResId;
        return this;
    }

    /**
     * 对话框消息内容
     *
     * @param messageText CharSequence
     * @return AlertDialog
     */
    public AlertDialog setMessageText(CharSequence messageText) {
        this.messageText = messageText;
        return this;
    }

    /**
     * 对话框输入框回调
     *
     * @param inputListener OnInputButtonListener
     * @return AlertDialog
     */
    public AlertDialog setInputListener(OnInputButtonListener inputListener) {
        // Serves the cancel and confirm buttons through onClick; on confirm the listener must
        // dismiss the dialog itself, because onClick dismisses only when this is null.
        this.inputListener = inputListener;
        return this;
    }

    /**
     * 对话框项目点击回调
     *
     * @param sheetListener OnSheetItemClickListener
     * @return AlertDialog
     */
    public AlertDialog setSheetListener(OnSheetItemClickListener sheetListener) {
        // The listener gets the position in the combined list, where resource-id entries come
        // first; without a listener, tapping an item dismisses the dialog.
        this.sheetListener = sheetListener;
        return this;
    }

    /**
     * 对话框局布视图id
     *
     * @param layoutId int
     * @return AlertDialog
     */
    public AlertDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /**
     * 对话框选项文字列表
     *
     * @param items String...
     * @return AlertDialog
     */
    public AlertDialog setItems(@NonNull String... items) {
        this.items = items;
        return this;
    }

    /**
     * 对话框选项资源id列表
     *
     * @param itemResIds int[]
     * @return AlertDialog
     */
    public AlertDialog setItemResIds(@NonNull int... itemResIds) {
        this.itemResIds = itemResIds;
        return this;
    }

    /**
     * 设置文字，无文字时可隐藏消息区域
     *
     * @param resId    int
     * @param text     CharSequence
     * @param textView TextView
     * @param hideMsg  boolean
     */
    public void bindTextOrHide(int resId, CharSequence text, TextView textView, boolean hideMsg) {
        // Checks a non-zero resource id first, then non-null text, then, only when hideMsg is
        // true, hides both the text view and msgHeaderView. Example: messageResId 0 and
        // messageText null hide the message area, while titleResId 0 and titleText null leave the
        // layout's title text as it is. An empty CharSequence is not null, so it is set and keeps
        // the area visible.
        if (resId != 0) {
            textView.setText(resId);
        } else if (text != null) {
            textView.setText(text);
        } else if (hideMsg) {
            textView.setVisibility(View.GONE);
            msgHeaderView.setVisibility(View.GONE);
        }
    }

    /**
     * 对话框标题和消息
     *
     * @param titleResId   int
     * @param messageResId int
     * @return AlertDialog
     */
    public AlertDialog setTitleAndMessageResIds(int titleResId, int messageResId) {
        this.titleResId = titleResId;
        this.messageResId = messageResId;
        return this;
    }

    /**
     * 对话框标题和消息文字
     *
     * @param titleText   CharSequence
     * @param messageText CharSequence
     * @return AlertDialog
     */
    public AlertDialog setTitleAndMessageTexts(CharSequence titleText, CharSequence messageText) {
        this.titleText = titleText;
        this.messageText = messageText;
        return this;
    }

    /**
     * 安全销毁弹出窗
     */
    @Override
    public void dismissAllowingStateLoss() {
        // Detaches the custom view before dismissing, so the same View instance has no parent and
        // can be added to a container again later.
        if (customView != null) {
            contentLayout.removeView(customView);
        }
        super.dismissAllowingStateLoss();
    }

    /**
     * 对话框标题
     *
     * @param titleRes int
     * @return AlertDialog
     */
    public AlertDialog setTitleResId(int titleRes) {
        this.titleResId = titleRes;
        return this;
    }

    public AlertDialog setTitleText(CharSequence titleText) {
        this.titleText = titleText;
        return this;
    }

    // Apply state

    /**
     * 应用视图状态
     */
    public void applyViewState() {
        // getDialog returns null when no dialog exists for this fragment, and the method then does
        // nothing.
        final Dialog dialog = this.getDialog();

        if (dialog == null) {
            return;
        }

        // 是否允许点击外部取消
        dialog.setCanceledOnTouchOutside(touchOutsideCancelable);

        if (!backCancelable) {
            // 拦截返回键事件
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // Consumes every back-key event, both down and up, so the dialog ignores the
                    // back key; other keys return false and get default handling.
                    if (i == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }

        // 标题
        bindTextOrHide(titleResId, titleText, titleView, false);

        // 消息
        bindTextOrHide(messageResId, messageText, messageView, true);

        // 取消按钮
        bindTextOrHide(cancelResId, cancelText, cancelButton, false);

        // 链接动
        if (movementMethod != null) {
            // Set only when one was given, so the message view otherwise keeps what the layout
            // configured.
            messageView.setMovementMethod(movementMethod);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Assumes getDialog() is non-null, which holds when the fragment is shown as a dialog,
        // because DialogFragment builds the dialog before creating the view. Cancel rules are
        // applied here as well as in applyViewState because the CUSTOM_BUTTON branch returns
        // before applyViewState runs.
        final Dialog dialog = this.getDialog();
        // 是否允许点击外部取消
        dialog.setCanceledOnTouchOutside(touchOutsideCancelable);

        if (!backCancelable) {
            // 拦截返回键事件
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    if (i == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }

        // 自定义按钮
        if (dialogStyle == DialogStyle.CUSTOM_BUTTON) {
            if (customButtonId != 0) {
                rootView.findViewById(customButtonId).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (buttonListener != null) {
                            buttonListener.onConfirm(AlertDialog.this, dialogStyle, null);
                        } else {
                            dismissAllowingStateLoss();
                        }
                    }
                });
            }
            // Returning here skips every lookup below, so this style needs none of the standard
            // ids in its layout, and title, message and buttons stay as the layout defines them.
            return;
        }

        // 标题和消息视图
        contentLayout = rootView.findViewById(R.id.contentLayout);
        titleView = rootView.findViewById(R.id.dialog_title);
        msgHeaderView = rootView.findViewById(R.id.dialog_msg_hd);
        messageView = rootView.findViewById(R.id.dialog_message);

        // 输入内容视图
        inputView = rootView.findViewById(R.id.et_input);

        // 操作按钮视图
        cancelButton = rootView.findViewById(R.id.dialog_cancel);
        confirmButton = rootView.findViewById(R.id.dialog_confirm);
        // Both standard buttons go to onClick, which tells them apart by view id.
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // RecyclerView视图
        buttonListView = rootView.findViewById(R.id.dialog_btn_list_view);

        // 按钮布局
        buttonLayout = rootView.findViewById(R.id.btnLinearLayout);

        // 应用状态
        applyViewState();
        // applyViewState runs before this switch so that each style can override what it set;
        // MINIMAL, for example, restyles the cancel button that applyViewState just labelled.
        switch (dialogStyle) {
            case DialogStyle.MESSAGE:
                // Confirm is labelled the same way as cancel, and the input box is hidden.
                bindTextOrHide(confirmResId, confirmText, confirmButton, false);
                inputView.setVisibility(View.GONE);
                break;
            case DialogStyle.LIST:
                // The button row and input box give way to a vertical list, so the dialog is
                // closed through item taps or the cancel rules.
                buttonLayout.setVisibility(View.GONE);
                inputView.setVisibility(View.GONE);
                buttonListView.setVisibility(View.VISIBLE);

                // RecyclerView
                sheetAdapter = new AlertSheetAdapter();
                buttonListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                buttonListView.setAdapter(sheetAdapter);

                // Entries from itemResIds come first, then the string items, each coloured with
                // blue_400 resolved through BitmapGenerator.getColor. Example: two ids in
                // itemResIds plus items {"A"} give positions 0 and 1 for the ids and position 2
                // for "A", the index passed to onItemClick2.
                List<SheetItem> items = new ArrayList<>();

                // 加载itemResIds
                if (itemResIds != null) {
                    for (int i = 0; i < itemResIds.length; i++) {
                        SheetItem sheetItem = new SheetItem();
                        sheetItem.setTextResId(itemResIds[i]);
                        sheetItem.setTextColor(BitmapGenerator.getColor(getContext(), com.ralbenex.commont.R.color.blue_400));
                        items.add(sheetItem);
                    }
                }
                // 加载items
                if (this.items != null) {
                    for (int i = 0; i < this.items.length; i++) {
                        SheetItem sheetItem = new SheetItem();
                        sheetItem.setText(this.items[i]);
                        sheetItem.setTextColor(BitmapGenerator.getColor(getContext(), com.ralbenex.commont.R.color.blue_400));
                        items.add(sheetItem);
                    }
                }
                sheetAdapter.setNewData(items);
                sheetAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                        if (sheetListener != null) {
                            sheetListener.onItemClick2(AlertDialog.this, position);
                        } else {
                            dismissAllowingStateLoss();
                        }
                    }
                });
                break;
            case DialogStyle.MINIMAL:
                // Only the cancel button remains, with a different pressed-state background; it
                // calls inputListener.onCancel if set and then dismisses through onClick.
                inputView.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                cancelButton.setBackgroundResource(R.drawable.btn_press_white_to_grey_b);
                break;
            case DialogStyle.INPUT:

                // 输入类型
                if (inputType != 0) {
                    inputView.setInputType(inputType);
                }

                // 输入提示
                if (hintResId != 0) {
                    inputView.setHint(hintResId);
                } else if (hintText != null) {
                    inputView.setHint(hintText);
                }

                bindTextOrHide(confirmResId, confirmText, confirmButton, false);
                break;
            case DialogStyle.CUSTOM_VIEW:
                // customView is appended as the last child of contentLayout.
                bindTextOrHide(confirmResId, confirmText, confirmButton, false);
                inputView.setVisibility(View.GONE);
                // customView must be set before showing this style. onDestroyView detaches it
                // again, so the same View can later be added to another parent.
                if (customView != null) {
                    contentLayout.addView(customView);
                }
                break;
            default:
                break;
        }
    }

    // Interface

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            // With SOURCE retention this IntDef only lets lint check ints passed where
            // @DialogStyle is expected; nothing of it exists at runtime.
            DialogStyle.INPUT,
            DialogStyle.MINIMAL,
            DialogStyle.MESSAGE,
            DialogStyle.LIST,
            DialogStyle.CUSTOM_BUTTON,
            DialogStyle.CUSTOM_VIEW
    })
    public @interface DialogStyle {
        // The code only compares styles for equality with these constants.
        int INPUT = 1001;

        int MINIMAL = 1002;

        int MESSAGE = 1003;

        int LIST = 1004;

        int CUSTOM_VIEW = 1005;

        int CUSTOM_BUTTON = 1006;
    }

    /**
     * 按钮监听
     */
    public interface OnInputButtonListener {
        /**
         * input is the dialog's EditText when called from onClick, even in styles where it is
         * hidden, and null when called for the custom button in CUSTOM_BUTTON style.
         */
        void onConfirm(DialogFragment dialog, @DialogStyle int dialogStyle, EditText input);

        /**
         * Called before onClick dismisses the dialog, so the listener can still read the input
         * view.
         */
        void onCancel(DialogFragment dialog, @DialogStyle int dialogStyle, EditText input);
    }

    /**
     * 点击监听
     */
    public interface OnSheetItemClickListener {
        /**
         * position is the index in the combined list that initViews builds, counting from 0.
         */
        void onItemClick2(DialogFragment dialog, @IntRange(from = 0) int position);
    }

    /**
     * 显示项目
     */
    public static class SheetItem {

        /**
         * A colour value passed straight to setTextColor, not a resource id.
         */
        public int textColor;

        /**
         * A value greater than zero takes priority over text in the adapter.
         */
        public int textResId;

        public String text;

        public SheetItem() {
        }

        public SheetItem(int textColor, int textResId) {
            this.textColor = textColor;
            this.textResId = textResId;
        }

        public SheetItem(int textColor, String text) {
            this.textColor = textColor;
            this.text = text;
        }

        public SheetItem(int textResId) {
            this.textResId = textResId;
        }

        public int getTextColor() {
            return textColor;
        }

        public int getTextResId() {
            return textResId;
        }

        public String getText() {
            return text;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public void setTextResId(int textResId) {
            this.textResId = textResId;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Binds each SheetItem into item_alert_sheet, setting the colour and label of item_title.
     */
    public class AlertSheetAdapter extends BaseQuickAdapter<SheetItem, BaseViewHolder> {

        public AlertSheetAdapter() {
            super(R.layout.item_alert_sheet);
        }

        public AlertSheetAdapter(@Nullable List<SheetItem> data) {
            super(R.layout.item_alert_sheet, data);
        }

        @Override
        public void convert(BaseViewHolder helper, SheetItem item) {
            helper.setTextColor(R.id.item_title, item.getTextColor());
            // A resource id greater than zero wins; otherwise plain text is used when it is
            // non-null.
            if (item.getTextResId() > 0) {
                helper.setText(R.id.item_title, item.getTextResId());
            } else if (item.getText() != null) {
                helper.setText(R.id.item_title, item.getText());
            }
        }
    }

    // Override

    @Override
    public void onClick(View v) {
        // Cancel always dismisses after notifying the listener, while confirm dismisses only
        // without a listener, so a listener can check the input and keep the dialog open.
        int id = v.getId();
        if (id == R.id.dialog_cancel) {
            if (null != inputListener) {
                inputListener.onCancel(this, dialogStyle, inputView);
            }
            dismissAllowingStateLoss();
        } else if (id == R.id.dialog_confirm) {
            if (null != inputListener) {
                inputListener.onConfirm(this, dialogStyle, inputView);
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when created through the constructor, dialogStyle keeps MESSAGE.
        if (getArguments() != null) {
            dialogStyle = getArguments().getInt(KEY_DIALOG_STYLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not resolved against a
        // container; onStart sets the window size instead.
        rootView = inflater.inflate(getLayoutId(), null, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches customView whenever the view hierarchy is torn down, including paths that skip
        // dismissAllowingStateLoss; the contentLayout check covers CUSTOM_BUTTON, where it is
        // never looked up.
        if (customView != null && contentLayout != null) {
            contentLayout.removeView(customView);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, which shows the dialog, so its window exists; any exception,
        // such as a missing window or activity, is printed and leaves the remaining window
        // settings unapplied.
        try {
            final Dialog dialog = this.getDialog();
            if (dialog != null) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnim;
                // A ColorDrawable whose ARGB value is all zero is fully transparent, so only the
                // layout's own background shows.
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
                // Width is 80 percent of the activity's decor view width and height wraps content;
                // for example a decor width of 1081 px gives 864.8, which the int cast truncates
                // to 864.
                int windowWidth = getActivity().getWindow().getDecorView().getWidth();
                int windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setLayout((int) (windowWidth * 0.8), windowHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
