/*
 * Declares an ad-showing task whose show input bundles an optional listener and extra arguments.
 */
package com.belroro.ads

import unnamed.AdShower

interface AdsShowTask : AdShower<AdsShowTask.ShowParams> {
    class ShowParams(
        val adType: AdsUtils.InteractionListener? = null,
        vararg val params: Any?
    )
}
