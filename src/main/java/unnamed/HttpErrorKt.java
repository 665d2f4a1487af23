/*
 * Always throws an HttpException carrying code and msg as text, with a null msg becoming "null".
 */
package unnamed;

import com.alipay.android.phone.mrpc.core.HttpException;

public final class HttpErrorKt {
	public static void throwHttpException(final Object msg, final Integer code) throws HttpException {
		throw new HttpException(code, "" + msg);
	}
}
