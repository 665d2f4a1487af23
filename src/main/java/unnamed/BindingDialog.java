/*
 * Dialog base that lazily inflates a data-binding layout and shows it as the content view. The
 * binding is created from getLayoutId with no parent on the first getBinding call, and the Lazy
 * then caches it. onCreate makes the window background transparent, sets the binding root as
 * content, marks the dialog bound and then calls setupViews, so subclasses can use getBinding
 * there.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.R;

import kotlin.Lazy;
import kotlin.LazyKt;

@StabilityInferred(parameters = 0)
public abstract class BindingDialog<T extends ViewDataBinding> extends Dialog {

    public static final int STABILITY_PARAMS = 8;

    @NonNull
    public final Lazy bindingLazy = LazyKt.lazy(() -> {
        ViewDataBinding cv = DataBindingUtil.inflate(getLayoutInflater(), getLayoutId(), null, false);
        return (T) cv;
    });

    public boolean bound = false;

    public BindingDialog(@NonNull Context context) {
        super(context);
    }

    @NonNull
    public T getBinding() {
        return (T) bindingLazy.getValue();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) window.setBackgroundDrawableResource(R.color.transparent);
        setContentView(getBinding().getRoot());
        // Set before setupViews, so that hook already sees isBound as true.
        bound = true;
        setupViews();
    }

    /**
     * 是否已在 onCreate 中完成绑定
     */
    public final boolean isBound() {
        return bound;
    }

    //region 抽象方法

    /**
     * @return R.layout.xxx
     */
    public abstract int getLayoutId();

    public abstract void setupViews();

    //endregion
}
