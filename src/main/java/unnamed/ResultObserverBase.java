/*
 * RxJava Observer for BaseModel responses: each onNext goes to onSuccess. Each error is turned
 * into a message and a code, then passed to onFailure, which by default shows a short toast. A
 * ResultException supplies its own code and message; any other error gets code -1 and a localized
 * string chosen by its type. Subscribe and completion events are ignored.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.ralbenex.accountaervice.moudle.BaseModel;
import com.ralbenex.accountaervice.net.exception.ResultException;
import com.ralbenex.codeutils.AppUtils;
import com.ralbenex.usercenter.R;
import com.bumptech.glide.load.HttpException;
import com.google.gson.JsonParseException;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

public abstract class ResultObserverBase<T extends BaseModel> implements Observer<T> {
    /**
     * Taken from AppUtils.getApplication when the observer is created; used for string lookups and
     * toasts.
     */
    public Context context = AppUtils.getApplication();

    /**
     * Override to react to failures; the default ignores throwable and code and only toasts msg.
     */
    public void onFailure(Throwable throwable, String msg, int code) {
        this.showToast(msg, code);
    }

    @Override
    public void onNext(T model) {
        this.onSuccess(model);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        int code;
        String msg;
        if (e instanceof ResultException) {
            ResultException resultException = (ResultException) e;
            code = resultException.getErrCode();
            msg = resultException.getErrMsg();
        } else {
            code = -1;
            if (e instanceof ConnectException || e instanceof UnknownHostException) {
                msg = this.context.getResources().getString(R.string.mine_connect_error);
            } else if (e instanceof InterruptedIOException) {
                // Checked after the connection cases; SocketTimeoutException extends
                // InterruptedIOException, so socket timeouts land here.
                msg = this.context.getResources().getString(R.string.mine_connect_timeout);
            } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
                msg = this.context.getResources().getString(R.string.mine_parse_error);
            } else if (e instanceof HttpException) {
                // This is Glide's HttpException, the one imported here.
                msg = this.context.getResources().getString(R.string.mine_bad_network);
            } else {
                msg = this.context.getResources().getString(R.string.mine_unknown_error);
            }
        }
        this.onFailure(e, msg, code);
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    public void showToast(String message, int code) {
        // The default toast does not use code.
        ToastUtils.show(this.context, message, Toast.LENGTH_SHORT);
    }

    public abstract void onSuccess(T model);

    public static enum NetworkErrorType {
        BAD_NETWORK,
        CONNECT_ERROR,
        CONNECT_TIMEOUT,
        PARSE_ERROR,
        UNKNOWN_ERROR
    }
}
