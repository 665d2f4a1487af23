package com.telsatec.oneclickcutout.controller.stoke

// Адаптер для onToggleSoftEnable callback
private class OnToggleSoftEnable(
    private val controller: StokeController
) : () -> Unit {
    /**
     * Toggles through the controller; this adapter holds no state of its own.
     */
    override fun invoke() {
        controller.onToggleSoftEnable()
    }
}
