/*
 * Unchecked exception whose message is the complete text of an HTTP response body, read once when
 * the exception is built.
 */
package com.ralbenex.commont.net.exception;

import okhttp3.ResponseBody;
import androidx.compose.runtime.internal.StabilityInferred;

import java.io.IOException;

import unnamed.NonNull2;

/**
 * 类型转换错误
 */
@StabilityInferred(parameters = 0)
public final class ConverterException extends RuntimeException {
    public static final int $stable = 8;

    /**
     * Reading the body consumes it, and an IOException from that read leaves the constructor
     * instead of producing this exception.
     */
    public ConverterException(@NonNull2 ResponseBody responseBody) throws IOException {
        super(responseBody.string());
    }
}
