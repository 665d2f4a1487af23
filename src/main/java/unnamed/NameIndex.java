package unnamed;

/**
 * 作用就是 名字和索引互相定位使用的
 */
public interface NameIndex {

  @NeverNull
  String nameAt(int index);

  /**
   * Inverse of nameAt: for a valid index i, indexOf(nameAt(i)) gives i back.
   */
  int indexOf(@NeverNull String name);

}
