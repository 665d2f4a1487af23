/*
 * Copies an existing AudioFocusRequest's settings into a new builder, so that a changed request
 * can be built.
 */
package unnamed;

import android.media.AudioFocusRequest;

public final class AudioFocusCompat {

    public static AudioFocusRequest.Builder toBuilder(AudioFocusRequest audioFocusRequest) {
        return new AudioFocusRequest.Builder(audioFocusRequest);
    }
}
