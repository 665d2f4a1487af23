/*
 * Deprecated adapter that keeps the old message-first constructor and forwards to the newer class
 * in its code-first order, passing null as the third argument.
 */
package com.ralbenex.account.net.exception;

/** 网络请求结果异常
 * @deprecated 请使用{@link com.ralbenex.accountaervice.net.exception.ResultException}
 *
 */
@Deprecated(since = "请使用com.ralbenex.accountaervice.net.exception.ResultException")
public class ResultException extends com.ralbenex.accountaervice.net.exception.ResultException {
    public ResultException(String errMsg, int errCode) {
        super(errCode, errMsg, null);
    }
}
