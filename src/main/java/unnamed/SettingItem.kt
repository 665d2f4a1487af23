package unnamed

/** A row of the settings list: its title string and icon drawable. */
interface SettingItem {
    val textRes: Int
    val iconRes: Int
}
