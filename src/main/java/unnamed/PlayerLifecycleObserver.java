/*
 * Ties an ExoPlayer's play-when-ready flag to a lifecycle: playback is requested on resume and
 * withdrawn on pause and on stop. Create, start and destroy only run the interface's default
 * methods, and the player is never released here, so releasing it stays with whoever owns it.
 */
package unnamed;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.media3.exoplayer.ExoPlayer;

public final class PlayerLifecycleObserver implements DefaultLifecycleObserver {

    @NonNull2
    public final ExoPlayer player;

    public PlayerLifecycleObserver(@NonNull2 ExoPlayer player) {
        this.player = player;
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public void onCreate(@NonNull2 LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public void onStart(@NonNull2 LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public void onResume(@NonNull2 LifecycleOwner owner) {
        // Only sets the flag; the player starts once it is ready, so nothing here waits on
        // buffering.
        this.player.setPlayWhenReady(true);
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public void onPause(@NonNull2 LifecycleOwner owner) {
        this.player.setPlayWhenReady(false);
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public void onStop(@NonNull2 LifecycleOwner owner) {
        // Clears the flag again at stop, so the player stays paused even if something set it to
        // play between pause and stop.
        this.player.setPlayWhenReady(false);
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public void onDestroy(@NonNull2 LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }
}
