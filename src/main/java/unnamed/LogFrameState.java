/*
 * Holds the one enabled flag and two frame numbers that LogPrinter.print reads on every call:
 * while the flag is false print returns before building anything, otherwise it starts at stack
 * index 2 + offset and prints up to count frames from there. LogPrinter.frames is the single
 * instance every facade reaches, so a change made through one facade shows in all the others. The
 * fields are volatile so a write on one thread is seen by the next read on another, and
 * LogPrinter.scoped and logger() lock this object only to save and restore the two numbers
 * together.
 */
package unnamed;

/**
 * The stack settings the log facades (Logger3, Logger, AppLog, AppLogger, DebugLog, LogUtil) share:
 * how many frames of the caller's stack a log entry prints (count) and how many frames above the
 * caller it starts (offset), and whether logging is on. Callers read both numbers, set them for one
 * call and put the old ones back, and they name the two numbers in many ways: each accessor here
 * reads or writes one of them. Java, so that callers may use the getter calls and the properties.
 */
public final class LogFrameState {
    /**
     * While false, every facade call stops at LogPrinter.print's first check, so nothing is
     * formatted or written; the five readers below all return this one flag.
     */
    private volatile boolean enabled = true;
    /**
     * Worked example: with count 1 an entry prints one "at" line, the caller's own frame; with 3
     * it prints the caller and up to two frames above it, cut short at the stack's end; with 0 or
     * less it prints no frame lines but still names the caller's file and thread.
     */
    private volatile int count = 1;
    /**
     * Added to the 2 frames print always skips: offset 0 starts at the facade's caller, offset 1
     * at that caller's caller, and a value that points past the stack's end or below -2 is clamped
     * into the stack by coerceIn.
     */
    private volatile int offset = 0;

    public boolean getEnabled() { return enabled; }
    public void setEnabled(boolean value) { enabled = value; }
    public boolean isEnabled() { return enabled; }
    public boolean isActive() { return enabled; }
    public boolean isWriteable() { return enabled; }
    public boolean isDebugEnabled() { return enabled; }

    // The number of frames printed.
    public int getCount() { return count; }
    /**
     * No setter checks its value, so any int is stored as given and only the loop bounds in
     * LogPrinter.print limit its effect.
     */
    public void setCount(int value) { count = value; }
    public int getMethodCount() { return count; }
    public void setMethodCount(int value) { count = value; }
    public int getDepth() { return count; }
    public void setDepth(int value) { count = value; }
    public int depth() { return count; }
    public int getStackDepth() { return count; }
    public void setStackDepth(int value) { count = value; }
    public int stackDepth() { return count; }
    public int getStackCount() { return count; }
    public int getFrameDepth() { return count; }
    public void setFrameDepth(int value) { count = value; }
    public int callDepth() { return count; }
    public void setCallDepth(int value) { count = value; }
    public int getCallerDepth() { return count; }
    public void setCallerDepth(int value) { count = value; }
    public int callerDepth() { return count; }
    public int emitLimit() { return count; }
    public void setEmitLimit(int value) { count = value; }
    public int firstValue() { return count; }
    public void setFirstValue(int value) { count = value; }
    public int getPrimaryLevel() { return count; }
    public void setPrimaryLevel(int value) { count = value; }
    public int getLevel() { return count; }
    public void setLevel(int value) { count = value; }
    public int priority() { return count; }
    public int getPriority() { return count; }
    public void setPriority(int value) { count = value; }
    public void mark(int value) { count = value; }
    public int count() { return count; }
    public int level() { return count; }
    public int getToken() { return count; }
    public void setToken(int value) { count = value; }
    public int methodCount() { return count; }
    public int stackCount() { return count; }
    /**
     * logger() saves and restores the count through getStackCount and this setter.
     */
    public void setStackCount(int value) { count = value; }
    public int getStackLevel() { return count; }
    public void setStackLevel(int value) { count = value; }
    public int getSecondIndex() { return count; }
    public void setSecondIndex(int value) { count = value; }
    public int getPrefix() { return count; }
    public void setPrefix(int value) { count = value; }
    public int tagDepth() { return count; }
    public void setTagDepth(int value) { count = value; }

    // The number of frames skipped above the caller.
    public int getOffset() { return offset; }
    public void setOffset(int value) { offset = value; }
    public int offset() { return offset; }
    public int getStackOffset() { return offset; }
    /**
     * logger() saves and restores the offset through getStackOffset and this setter, while
     * LogPrinter.scoped uses the offset property directly; both reach the same field.
     */
    public void setStackOffset(int value) { offset = value; }
    public int stackOffset() { return offset; }
    public int getMethodOffset() { return offset; }
    public void setMethodOffset(int value) { offset = value; }
    public int getFrameIndex() { return offset; }
    public void setFrameIndex(int value) { offset = value; }
    public int getFrameId() { return offset; }
    public void setFrameId(int value) { offset = value; }
    public int getFrame() { return offset; }
    public void setFrame(int value) { offset = value; }
    public int getIndex() { return offset; }
    public void setIndex(int value) { offset = value; }
    public int callIndex() { return offset; }
    public void setCallIndex(int value) { offset = value; }
    public int getCallerOffset() { return offset; }
    public void setCallerOffset(int value) { offset = value; }
    public int callerOffset() { return offset; }
    public int emitOffset() { return offset; }
    public void setEmitAdvance(int value) { offset = value; }
    public int secondValue() { return offset; }
    public void setSecondValue(int value) { offset = value; }
    public int getSecondaryLevel() { return offset; }
    public void setSecondaryLevel(int value) { offset = value; }
    public int getMode() { return offset; }
    public void setMode(int value) { offset = value; }
    public int methodOffset() { return offset; }
    public int index() { return offset; }
    public int ownerId() { return offset; }
    public int getVersion() { return offset; }
    public void setVersion(int value) { offset = value; }
    public void setStackIndex(int value) { offset = value; }
    public int getRouteIndex() { return offset; }
    public void setRouteIndex(int value) { offset = value; }
    public int getSuffix() { return offset; }
    public void setSuffix(int value) { offset = value; }
    public int tagIndex() { return offset; }
    public void setTagIndex(int value) { offset = value; }
}
