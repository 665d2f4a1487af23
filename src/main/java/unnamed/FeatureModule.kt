package unnamed

/** One on-demand feature module as the module list shows it: its id, name and icon. */
data class FeatureModule(val id: Int, val nameRes: Int, val iconRes: Int)
