package unnamed;

import androidx.activity.ComponentActivity;
import androidx.compose.runtime.Composer;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Calls the tree's composables that are written in their compiled Java form (the composer and the
 * changed flags as their last arguments). The Kotlin compiler would add those arguments a second
 * time to a call from Kotlin, so its callers go through these plain methods.
 */
public final class JavaComposables {
    private JavaComposables() {
    }

    public static void albumTheme(ComponentActivity activity, Function2<? super Composer, ? super Integer, Unit> content, Composer composer, int changed) {
        AlbumThemeSupport.AlbumTheme(activity, content, composer, changed);
    }

    public static List<BannerBean> rememberBannerBeans(Composer composer, int changed) {
        return BannerBeanKt.rememberBannerBeans(composer, changed);
    }
}
