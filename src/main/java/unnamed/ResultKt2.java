/*
 * Helpers over ApiResult, which the code treats as either Success, holding data, or Failure,
 * holding a code, message and error. The on... callbacks run a block for one case and hand the
 * same result back for chaining; flatMap and fold branch on the case, and the getters return data,
 * code, message or an exception. A failure becomes a ResultException through toResultException,
 * which getOrThrow, exceptionOrNull, throwIfFailure and throwFailure all share.
 */
package unnamed;

import com.ralbenex.accountaervice.net.exception.ResultException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

public final class ResultKt2 {
  @NonNull2
  public static final <T> ApiResult<T> onSuccess(@NonNull2 ApiResult<T> result, @NonNull2 Function1<? super T, Unit> block) {
    if (result instanceof ApiResult.Success) {
      // The block sees the data only; its return value is discarded and result comes back
      // unchanged.
      block.invoke(((ApiResult.Success<T>) result).getData());
    }

    return result;
  }

  @NonNull2
  public static final <T> ApiResult<T> onFailure(@NonNull2 ApiResult<T> result, @NonNull2 Function3<? super Integer, ? super String, ? super Throwable, Unit> block) {
    if (result instanceof ApiResult.Failure<T> failure) {
      block.invoke(failure.getCode(), failure.getMessage(), failure.getError());
    }

    return result;
  }

  @NonNull2
  public static final <T> ApiResult<T> onSuccessMessage(@NonNull2 ApiResult<T> result, @NonNull2 Function1<? super String, Unit> block) {
    if (result instanceof ApiResult.Success) {
      // getMessage is read from the base type, so a success carries a message too.
      String message = result.getMessage();
      if (message != null) {
        // Blank text is skipped: null, "" and "  " never reach the block, while " ok " does,
        // untrimmed.
        CharSequence nonBlank = StringsKt.isBlank(message) ^ true ? message : null;
        if (nonBlank != null) {
          block.invoke(nonBlank.toString());
        }
      }
    }

    return result;
  }

  @NonNull2
  public static final <T> ApiResult<T> onFailureMessage(@NonNull2 ApiResult<T> result, @NonNull2 Function1<? super String, Unit> block) {
    if (result instanceof ApiResult.Failure) {
      String message = result.getMessage();
      if (message != null) {
        CharSequence nonBlank = StringsKt.isBlank(message) ^ true ? message : null;
        if (nonBlank != null) {
          block.invoke(nonBlank.toString());
        }
      }
    }

    return result;
  }

  @NonNull2
  public static final <T> ApiResult<T> onMessageNotBlank(@NonNull2 ApiResult<T> result, @NonNull2 Function1<? super String, Unit> block) {
    // Unlike the two above, this fires for either case whenever the message is not blank.
    String message = result.getMessage();
    if (message != null) {
      CharSequence nonBlank = StringsKt.isBlank(message) ^ true ? message : null;
      if (nonBlank != null) {
        block.invoke(nonBlank.toString());
      }
    }

    return result;
  }

  @NonNull2
  public static final <T, R> ApiResult<R> flatMap(@NonNull2 ApiResult<T> result, @NonNull2 Function1<? super T, ? extends ApiResult<R>> transform) {
    if (result instanceof ApiResult.Success) {
      return (ApiResult)transform.invoke(((ApiResult.Success<T>) result).getData());
    } else if (result instanceof ApiResult.Failure) {
      // A failure is rebuilt with the same code, message and error so it can be typed as
      // ApiResult<R>; transform never runs.
      return copyFailure((ApiResult.Failure<T>) result);
    } else {
      // Reached only by a result that is neither Success nor Failure.
      WhenChecks.noBranchMatched();
      return null;
    }
  }

  @NonNull2
  public static final <T, R> ApiResult.Failure<R> copyFailure(@NonNull2 ApiResult.Failure<T> failure) {
    return new ApiResult.Failure<>(failure.getCode(), failure.getMessage(), failure.getError());
  }

  public static final boolean isSuccess(@NonNull2 ApiResult<?> result) {
    return result instanceof ApiResult.Success;
  }

  public static final boolean isFailure(@NonNull2 ApiResult<?> result) {
    return result instanceof ApiResult.Failure;
  }

  @Nullable
  public static final <T> T getOrNull(@NonNull2 ApiResult<T> result) {
    if (result instanceof ApiResult.Success) {
      return ((ApiResult.Success<T>) result).getData();
    } else if (result instanceof ApiResult.Failure) {
      // A failure yields null, so a Success whose data is null looks the same here.
      return null;
    } else {
      WhenChecks.noBranchMatched();
      return null;
    }
  }

  public static final <T> T getOrThrow(@NonNull2 ApiResult<T> result) {
    if (result instanceof ApiResult.Success) {
      return ((ApiResult.Success<T>) result).getData();
    } else if (result instanceof ApiResult.Failure<T> failure) {
      throw toResultException(failure);
    } else {
      WhenChecks.noBranchMatched();
      return null;
    }
  }

  @Nullable
  public static final Integer errorCodeOrNull(@NonNull2 ApiResult<?> result) {
    return (result instanceof ApiResult.Failure) ? ((ApiResult.Failure) result).getCode() : null;
  }

  @Nullable
  public static final String errorMessageOrNull(@NonNull2 ApiResult<?> result) {
    return (result instanceof ApiResult.Failure) ? ((ApiResult.Failure) result).getMessage() : null;
  }

  @Nullable
  public static final <T> Throwable exceptionOrNull(@NonNull2 ApiResult<T> result) {
    if (result instanceof ApiResult.Success) {
      return null;
    } else if (result instanceof ApiResult.Failure failure) {
      // Builds the exception without throwing it.
      return toResultException(failure);
    } else {
      WhenChecks.noBranchMatched();
      return null;
    }
  }

  public static final <T> void throwIfFailure(@NonNull2 ApiResult<T> result) {
    try {
      // exceptionOrNull gives null for a success, so only a failure throws.
      Throwable error = exceptionOrNull(result);
      if (error != null) {
        throw error;
      }
    } catch (Throwable thrown) {
      // The catch takes the error just thrown and passes it to sneakyThrow, which lets a checked
      // Throwable escape without a throws clause; writing throw before the call satisfies the
      // compiler, since sneakyThrow never returns normally.
      throw sneakyThrow(thrown);
    }
  }

  public static final <T, R> R fold(@NonNull2 ApiResult<T> result, @NonNull2 Function1<? super ApiResult.Success<T>, ? extends R> onSuccess, @NonNull2 Function1<? super ApiResult.Failure<T>, ? extends R> onFailure) {
    if (result instanceof ApiResult.Success<T> success) {
      // Each branch passes the subtype itself, not the unwrapped data, so the callback can read
      // code, message or data as needed.
      return (R)((Function1)onSuccess).invoke(success);
    } else if (result instanceof ApiResult.Failure<T> failure) {
      return (R)((Function1)onFailure).invoke(failure);
    } else {
      WhenChecks.noBranchMatched();
      return null;
    }
  }

  @NonNull2
  public static final <T> Void throwFailure(@NonNull2 ApiResult.Failure<T> failure) {
    // Declared to return Void but always throws, so it can be used where an expression is
    // expected.
    throw toResultException(failure);
  }

  public static final <T> ResultException toResultException(ApiResult.Failure<T> failure) {
    Throwable error = failure.getError();
    // An error that is already a ResultException is returned as is, keeping its own code and
    // message; any other error, or null, is wrapped in a new one built from the failure's fields.
    ResultException existing = error instanceof ResultException ? (ResultException)error : null;
    return existing == null ? new ResultException(failure.getCode(), failure.getMessage(), failure.getError()) : existing;
  }

  // Rethrows any throwable without declaring it
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
    throw (E) thrown;
  }
}
