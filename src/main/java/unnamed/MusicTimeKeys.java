/*
 * Singleton holder for one string key constant named for music time.
 */
package unnamed;

public final class MusicTimeKeys {

    public static final MusicTimeKeys INSTANCE = new MusicTimeKeys();

    @NonNullType
    public static final String KEY_MUSIC_TIME = "music_time";
}
