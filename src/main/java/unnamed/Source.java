/*
 * Supplies Headers2 values: get must yield one, while peek may return null, as the default does;
 * EMPTY answers both with Headers2.EMPTY.
 */
package unnamed;

import java.io.IOException;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.Nullable;

public interface Source {
  @NonNull2
  public static final Holder holder = Holder.INSTANCE;

  @NonNull2
  @JvmField
  public static final Source EMPTY = new Source() {
    @Override
    public Headers2 get() {
      Headers2 x = Headers2.EMPTY;
      return x;
    }

    @Override
    public Headers2 peek() {
      return Headers2.EMPTY;
    }
  };

  @NonNull2
  Headers2 get() throws IOException;

  @Nullable
  default Headers2 peek() throws IOException {
    return null;
  }


  /**
   * Holder has no members beyond its single INSTANCE, which the holder field exposes.
   */
  public static final class Holder {
    public static final Holder INSTANCE = new Holder();
  }
}
