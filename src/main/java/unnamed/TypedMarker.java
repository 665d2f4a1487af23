package unnamed;

/**
 * 带类型参数的标记接口。
 */
public interface TypedMarker<V> {
}
