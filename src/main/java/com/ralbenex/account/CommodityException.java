/*
 * An unchecked exception that carries an integer code beside its optional message, for commodity
 * operations. toString reports both values.
 */
package com.ralbenex.account;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

/** 商品相关操作的异常信息 code 和 message */
@StabilityInferred(parameters = 0)
public final class CommodityException extends RuntimeException {
  
  public static final int STABILITY_PARAMS = 8;
  
  /**
   * Fixed at construction and readable directly or through getCode.
   */
  public final int code;

  public final int getCode() {
    return code;
  }
  
  public CommodityException(int code, @Nullable String message) {
    super(message);
    this.code = code;
  }
  
  @NonNull2
  @Override
  public String toString() {
    // A null message shows up as the word null.
    return "CommodityException(code=" + code + ", message=" + this.getMessage() + ")";
  }
}
