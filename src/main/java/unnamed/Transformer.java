package unnamed;

/** 转换器 */
@FunctionalInterface
public interface Transformer<T, R> {
  /**
   * Receives the whole single source, not its value, so the chain itself can be reshaped.
   */
  R transform(@afc BaseSingle<T> singleSource);
}
