/*
 * Copies an array into an unmodifiable list, rejecting null elements.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** 集合操作 */
public final class ListUtils {

  /** 将传入的 object 数组转成集合（元素不能为 null），并返回不可修改的集合 */
  public static List asUnmodifiableList(Object[] values) {
    List list = new ArrayList(values.length);
    for (Object value : values) {
      // A null element throws NullPointerException and no list is returned; a null array already
      // fails on values.length.
      Objects.requireNonNull(value);
      list.add(value);
    }
    return Collections.unmodifiableList(list);
  }

}
