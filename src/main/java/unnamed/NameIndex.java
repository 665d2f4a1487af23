/*
 * Looks up a name by index and an index by name.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * 作用就是 名字和索引互相定位使用的
 */
public interface NameIndex {

  @NotNull
  String nameAt(int index);

  int indexOf(@NotNull String name);

}
