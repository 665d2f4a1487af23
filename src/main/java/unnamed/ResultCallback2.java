package unnamed;

/**
 * 接收回传的结果
 */
public interface ResultCallback2 {

   /**
    * @param router 操作路由
    * @param response 操作反馈结果
    */
   void onResultReceived(@NonNull2 Router router, @NonNull2 Response2 response);

}
