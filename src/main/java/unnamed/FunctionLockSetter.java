package unnamed;

/** 功能锁设定 */
@kotlin.Deprecated(message = "没有用了")
public interface FunctionLockSetter {

  /** 设置要使用的功能锁 */
  void setFunctionLock(@NonNull FunctionLock functionLock);

}
