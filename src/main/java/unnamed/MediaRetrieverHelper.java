/*
 * Builds a task that runs a callback and then releases a MediaMetadataRetriever, or releases it
 * without running the callback when disposed first.
 */
package unnamed;

import android.media.MediaMetadataRetriever;

public final class MediaRetrieverHelper {
    
    @NonNull
    public static final CancellableTask createReleaser(@NonNull MediaMetadataRetriever retriever, 
                                                     @NonNull Runnable onRelease) {
        return new CancellableTask() {
            public boolean disposed;
            public Runnable action = onRelease;
            
            @Override
            public void run() {
                // Once disposed, run returns at once; a finished run disposes itself, so calling
                // run again does nothing.
                if (this.disposed) return;
                
                if (this.action != null) {
                    this.action.run();
                }
                
                dispose();
            }
            
            @Override
            public void dispose() {
                if (this.disposed) return;
                
                this.disposed = true;
                // Dropping the action lets the callback be collected; exceptions from release are
                // caught so they do not propagate out of dispose.
                this.action = null;
                
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        };
    }
}
