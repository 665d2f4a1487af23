/*
 * Choices for when logs print: always, never, or depending on which callbacks are defined.
 */
package unnamed;

/**
 * 可选的日志打印策略
 */
public enum LogPrintPolicy {
    ALWAYS_PRINT_LOGS,

    PRINT_LOGS_WHEN_NO_CALLBACKS_DEFINED,

    PRINT_LOGS_WHEN_GLOBAL_CALLBACK_NOT_DEFINED,

    PRINT_LOGS_WHEN_SESSION_CALLBACK_NOT_DEFINED,

    NEVER_PRINT_LOGS
}
