package unnamed;

/**
 * Unlike java.util.function.Function, apply may throw any Throwable, checked ones included.
 */
@FunctionalInterface
public interface ThrowingFunction<T, R> {
    /**
     * 函数式编程转化一下，可向外抛出
     *
     * @param t 原始参数值
     * @return 返回 转化后的新值
     */
    R apply(T t) throws Throwable;
}
