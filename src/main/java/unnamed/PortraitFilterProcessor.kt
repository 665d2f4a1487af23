package unnamed

import android.content.Context
import coil3.ImageLoader

/** The portrait filter panel's page: the face-filter sections of [EffectSectionList], in the portrait (narrow) layout. */
class PortraitFilterProcessor(store: ImageLoader, context: Context) : PageSession(store, context) {
    override val source: SectionedList = EffectSectionList()

    override val isWideLayout: Boolean = false
}
