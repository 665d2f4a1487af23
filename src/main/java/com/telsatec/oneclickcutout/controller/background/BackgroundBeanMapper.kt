/*
 * Converts a database background bean into a material through the controller, then has the
 * material check its disk cache before returning it.
 */
package com.telsatec.oneclickcutout.controller.background

import com.ralbenex.database.bean.BackgroundBean

class BackgroundBeanMapper(private val controller: BackgroundController) : suspend (BackgroundBean) -> BackgroundMaterial {
    override suspend fun invoke(bean: BackgroundBean): BackgroundMaterial {
        val item = controller.toMaterial(bean)
        item.checkDiskCache(controller.context)
        return item
    }
}
