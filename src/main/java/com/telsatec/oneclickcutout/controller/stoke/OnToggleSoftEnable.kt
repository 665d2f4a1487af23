package com.telsatec.oneclickcutout.controller.stoke

// Адаптер для toggleInverted callback (the soft toggle)
private class OnToggleSoftEnable(
    private val controller: StokeController
) : () -> Unit {
    /**
     * Toggles through the controller; this adapter holds no state of its own.
     */
    override fun invoke() {
        controller.toggleInverted()
    }
}
