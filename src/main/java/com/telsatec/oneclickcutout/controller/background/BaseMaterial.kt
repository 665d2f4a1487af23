/*
 * Common base for background materials: a kind code plus an identity key.
 */
package com.telsatec.oneclickcutout.controller.background

sealed class BaseMaterial {
    abstract val type: Int

    abstract val key: Any
}
