/*
 * Static facade for throwable inspection, stack-trace formatting and logging settings, with every
 * method forwarding its arguments to the ThrowableFormatter method of the same name and returning
 * its result. Loading the class installs a StackTraceFormatter as the handler, so that handler is
 * in place before any method here first runs. Cause lookups and checks take the Throwable as is,
 * while each format method wraps it in a new ThrowableWrapper on every call. Beyond two public
 * static default instances, the class holds no state of its own.
 */
package unnamed;

import java.util.Set;

public class ThrowableLogger {

    /**
     * Public, non-final static field set to a DefaultLoggerFactory at class load; any code can
     * reassign it.
     */
    public static PackageResolver loggerFactory = new DefaultLoggerFactory();

    /**
     * Set to a DefaultLogSink; both fields are assigned before the static block runs, because
     * static initializers run in source order.
     */
    public static ClassResolver logSink = new DefaultLogSink();

    static {
        // Runs once, when the class is initialized; a later setHandler call forwards another
        // handler the same way.
        setHandler(new StackTraceFormatter());
    }

    public static void log(String message) {
        ThrowableFormatter.log(message);
    }

    /**
     * Cause lookups pass the Throwable through unwrapped; the depth and message variants add those
     * arguments unchanged.
     */
    public static Throwable findCause(Throwable t, Class<?> type) {
        return ThrowableFormatter.findCause(t, type);
    }

    public static Throwable findCauseAtDepth(Throwable t, Class<?> type, int depth) {
        return ThrowableFormatter.findCauseAtDepth(t, type, depth);
    }

    public static Throwable findCauseWithMessage(Throwable t, Class<?> type, String message) {
        return ThrowableFormatter.findCauseWithMessage(t, type, message);
    }

    public static Throwable findCauseWithMessageDepth(Throwable t, Class<?> type, String message, int maxDepth) {
        return ThrowableFormatter.findCauseWithMessageDepth(t, type, message, maxDepth);
    }

    /**
     * The three setters each forward a single flag, and this class keeps no copy of it.
     */
    public static void setVerbose(boolean verbose) {
        ThrowableFormatter.setVerbose(verbose);
    }

    public static void setStrict(boolean strict) {
        ThrowableFormatter.setStrict(strict);
    }

    public static void setTracing(boolean tracing) {
        ThrowableFormatter.setTracing(tracing);
    }

    public static void setHandler(ErrorHandler handler) {
        ThrowableFormatter.setHandler(handler);
    }

    /**
     * reset, clearState and flushState take no arguments and only forward; which state each one
     * touches is decided in ThrowableFormatter.
     */
    public static void reset() {
        ThrowableFormatter.reset();
    }

    public static void clearState() {
        ThrowableFormatter.clearState();
    }

    public static void flushState() {
        ThrowableFormatter.flushState();
    }

    /**
     * Both checks return ThrowableFormatter's boolean directly; matchesCauseMessage also forwards
     * the message.
     */
    public static boolean matchesCause(Throwable t, Class<?> type) {
        return ThrowableFormatter.matchesCause(t, type);
    }

    public static boolean matchesCauseMessage(Throwable t, Class<?> type, String message) {
        return ThrowableFormatter.matchesCauseMessage(t, type, message);
    }

    public static String describeThrowable(Throwable t) {
        return ThrowableFormatter.describeThrowable(t);
    }

    public static Throwable getRootCause(Throwable t) {
        return ThrowableFormatter.getRootCause(t);
    }

    public static Throwable getCauseAt(Throwable t, int depth) {
        return ThrowableFormatter.getCauseAt(t, depth);
    }

    /**
     * isEnabled, isActive and isDebugging are separate ThrowableFormatter queries, and none is
     * derived from another here.
     */
    public static boolean isEnabled() {
        return ThrowableFormatter.isEnabled();
    }

    public static boolean isActive() {
        return ThrowableFormatter.isActive();
    }

    public static ErrorHandler getHandler() {
        return ThrowableFormatter.getHandler();
    }

    /**
     * A fresh ThrowableWrapper is built per call, so no wrapper is shared between calls.
     */
    public static String formatStackTrace(Throwable t) {
        return ThrowableFormatter.formatStackTrace(new ThrowableWrapper(t));
    }

    /**
     * maxDepth and the boolean flags in this and the following overloads are forwarded unchanged
     * and unchecked, with no range check in this class.
     */
    public static String formatStackTraceLimited(Throwable t, int maxDepth) {
        return ThrowableFormatter.formatStackTraceLimited(new ThrowableWrapper(t), maxDepth);
    }

    public static String formatStackTraceOptions(Throwable t, int maxDepth, boolean includeLines) {
        return ThrowableFormatter.formatStackTraceOptions(new ThrowableWrapper(t), maxDepth, includeLines);
    }

    public static String formatStackTraceFull(Throwable t, int maxDepth, boolean includeLines, boolean includeEmptyClass) {
        return ThrowableFormatter.formatStackTraceFull(new ThrowableWrapper(t), maxDepth, includeLines, includeEmptyClass);
    }

    public static String formatStackTraceComplete(
            Throwable t,
            int maxDepth,
            boolean includeLines,
            boolean includeEmptyClass,
            boolean includeCaused
    ) {
        return ThrowableFormatter.formatStackTraceComplete(new ThrowableWrapper(t), maxDepth, includeLines, includeEmptyClass, includeCaused);
    }

    public static String formatStackTraceFiltered(
            Throwable t,
            String startFilter
    ) {
        // Filter strings go through unchanged; any null or empty handling is left to
        // ThrowableFormatter.
        return ThrowableFormatter.formatStackTraceFiltered(new ThrowableWrapper(t), startFilter);
    }

    public static String formatStackTraceRange(
            Throwable t,
            String startFilter,
            String endFilter
    ) {
        return ThrowableFormatter.formatStackTraceRange(new ThrowableWrapper(t), startFilter, endFilter);
    }

    public static String formatStackTraceSets(
            Throwable t,
            Set<String> excludedClassNames,
            Set<String> excludedPackageNames,
            Set<String> excludedMessageFragments
    ) {
        // The caller's three sets themselves are passed, with no copy made in this class.
        return ThrowableFormatter.formatStackTraceSets(new ThrowableWrapper(t), excludedClassNames, excludedPackageNames, excludedMessageFragments);
    }

    public static String formatStackTraceSetsFlag(
            Throwable t,
            Set<String> excludedClassNames,
            Set<String> excludedPackageNames,
            Set<String> excludedMessageFragments,
            boolean includeCaused
    ) {
        return ThrowableFormatter.formatStackTraceSetsFlag(new ThrowableWrapper(t), excludedClassNames, excludedPackageNames, excludedMessageFragments, includeCaused);
    }

    public static String formatStackTraceSetsFlags(
            Throwable t,
            Set<String> excludedClassNames,
            Set<String> excludedPackageNames,
            Set<String> excludedMessageFragments,
            boolean includeTopThrowable,
            boolean includeCaused
    ) {
        // includeTopThrowable comes before includeCaused, and both are booleans, so swapping them
        // at a call site still compiles.
        return ThrowableFormatter.formatStackTraceSetsFlags(new ThrowableWrapper(t), excludedClassNames, excludedPackageNames, excludedMessageFragments, includeTopThrowable, includeCaused);
    }

    public static String formatStackTraceSetsAll(
            Throwable t,
            Set<String> excludedClassNames,
            Set<String> excludedPackageNames,
            Set<String> excludedMessageFragments,
            boolean includeTopThrowable,
            boolean includeCaused,
            boolean includeEmptyClass
    ) {
        return ThrowableFormatter.formatStackTraceSetsAll(new ThrowableWrapper(t), excludedClassNames, excludedPackageNames, excludedMessageFragments, includeTopThrowable, includeCaused, includeEmptyClass);
    }

    public static String formatStackTraceWithFlag(Throwable t, boolean includeCaused) {
        return ThrowableFormatter.formatStackTraceWithFlag(new ThrowableWrapper(t), includeCaused);
    }

    public static boolean isDebugging() {
        return ThrowableFormatter.isDebugging();
    }

    public static void warn(String message) {
        ThrowableFormatter.warn(message);
    }

    /**
     * enableLogging is forwarded alongside the message; this class does not test it.
     */
    public static void logWithFlag(String message, boolean enableLogging) {
        ThrowableFormatter.logWithFlag(message, enableLogging);
    }
}
