/*
 * Initializes the local background importer with the given application each time it is invoked.
 */
package com.telsatec.oneclickcutout

import android.app.Application
import unnamed.LocalBackgroundImporter

class InitEngineCoroutine(private val application: Application) {

    suspend operator fun invoke() {
        LocalBackgroundImporter.initialize(application)
    }
}
