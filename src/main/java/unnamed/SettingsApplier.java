package unnamed;

import androidx.annotation.NonNull;

/**
 * Applies the values of a {@link SettingsData} snapshot through {@link SettingsWriter}.
 */
public class SettingsApplier {
    /**
     * Applies each value of the snapshot in turn.
     *
     * @param settingsData The settings data to apply
     */
    public static void applySettings(@NonNull SettingsData settingsData) {
        // Writes the groups one at a time in this fixed order. If a writer call throws, the groups
        // before it stay written and the rest are not applied.
        SettingsWriter.setPerformanceSettings(settingsData.performanceSettings);
        SettingsWriter.setAppColorSettings(settingsData.appColorSettings);
        SettingsWriter.setUserPreferences(settingsData.userPreferences);
        SettingsWriter.setUserSettings(settingsData.userSettings);
        SettingsWriter.setAllColorSettings(settingsData.allColorSettings);
        SettingsWriter.setGradientSettings(settingsData.gradientSettings);
        SettingsWriter.setGlobalSettings(settingsData.globalSettings);
    }

}
