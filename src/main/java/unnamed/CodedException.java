package unnamed;

import org.jetbrains.annotations.Nullable;

/**
 * Used to create exceptions which contain an integer code.
 */
public final class CodedException extends RuntimeException {

    /**
     * The code is stored apart from the message. Both the message and the cause may be null.
     */
    public final int code;

    /**
     * @param code an integer code that represents the exception.
     */
    public CodedException(int code, @Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
