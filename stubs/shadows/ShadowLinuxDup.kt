// Stand-in for libcore's native `dup`.
package shadows

import java.io.FileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLinux

/**
 * Stand-in for libcore's native `dup` (`android.system.Os.dup`), which the host leaves answering null: ExifInterface
 * dups a seekable descriptor before reading it. It answers the same descriptor (the host's native `close` does
 * nothing, so the caller's close leaves it open). Robolectric's own [ShadowLinux] answers the rest.
 */
@Implements(className = "libcore.io.Linux", minSdk = 26, isInAndroidSdk = false)
class ShadowLinuxDup : ShadowLinux() {
    @Implementation
    protected fun dup(fd: FileDescriptor): FileDescriptor = fd
}
