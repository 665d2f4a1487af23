/*
 * Wraps the MediaSessionManager.RemoteUserInfo constructor, building one from a package name,
 * process id and uid.
 */
package unnamed;

import android.media.session.MediaSessionManager;

public final class RemoteUserInfoFactory {
    public static MediaSessionManager.RemoteUserInfo newRemoteUserInfo(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }
}
