/*
 * Helpers over a StableConstants value that is treated as either LoginSuccess or LoginFailed.
 * onSuccess and onFailure run the block only for the matching subtype and return the same result,
 * so calls can chain. The other helpers test for the success or extract it.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.jetbrains.annotations.NotNull;

public final class ResultFilters {
	@NotNull
	public static final StableConstants onSuccess(@NotNull StableConstants result, @NotNull Function1<? super LoginSuccess, Unit> block) {
		if (result instanceof LoginSuccess) {
			LoginSuccess success = (LoginSuccess) result;
			block.invoke(success);
		}
		return result;
	}

	@NotNull
	public static final StableConstants onFailure(@NotNull StableConstants result, @NotNull Function1<? super LoginFailed, Unit> block) {
		if (result instanceof LoginFailed) {
			LoginFailed failure = (LoginFailed) result;
			block.invoke(failure);
		}
		return result;
	}

	/**
	 * Returns null for a failure rather than throwing.
	 */
	@Nullable
	public static final LoginSuccess asSuccess(@NotNull StableConstants result) {
		if (result instanceof LoginSuccess) {
			return (LoginSuccess) result;
		} else if (result instanceof LoginFailed) {
			return null;
		} else {
			// Any subtype other than the two handled ones goes to WhenChecks.noBranchMatched.
			WhenChecks.noBranchMatched();
			return null;
		}
	}

	@NotNull
	public static final LoginSuccess getSuccessOrThrow(@NotNull StableConstants result) {
		if (result instanceof LoginSuccess) {
			return (LoginSuccess) result;
		} else if (result instanceof LoginFailed) {
			// The exception message carries the failure's code and msg.
			throw new RuntimeException("Login failed with code: " + ((LoginFailed) result).getCode() + ", message: " + ((LoginFailed) result).getMsg());
		} else {
			WhenChecks.noBranchMatched();
			return null;
		}
	}

	/**
	 * For a subtype that is neither, isSuccess and isFailure both return false.
	 */
	public static final boolean isSuccess(@NotNull StableConstants result) {
		return result instanceof LoginSuccess;
	}

	public static final boolean isFailure(@NotNull StableConstants result) {
		return result instanceof LoginFailed;
	}
}
