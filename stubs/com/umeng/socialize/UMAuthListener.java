// Stand-in for the Umeng share/analytics SDK (com.umeng), which no registry here serves: sign-in and
// sharing through it are not available, so every request ends in onError; configuration is accepted
// and has no effect.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;
import java.util.Map;

public interface UMAuthListener {
    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable error);

    void onCancel(SHARE_MEDIA platform, int action);
}
