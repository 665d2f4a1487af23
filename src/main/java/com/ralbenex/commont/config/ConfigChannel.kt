package com.ralbenex.commont.config

/**
 * The distribution channels a remote config can target (the app's flavor channels). UNKNOW is any
 * other name.
 */
enum class ConfigChannel {
    HUAWEI,
    HONOR,
    VIVO,
    OPPO,
    XIAOMI,
    SAMSUNG,
    FLYME,
    GOOGLE,
    QQ,
    UMENG,
    UNKNOW;

    companion object {
        /** The channel whose name matches [name], ignoring case and surrounding blanks. */
        fun fromName(name: String?): ConfigChannel {
            val key = name?.trim().orEmpty()
            return entries.firstOrNull { it != UNKNOW && it.name.equals(key, ignoreCase = true) } ?: UNKNOW
        }

        /** The channel of a device brand as AppFeatures reports it; brand "16" is Honor. */
        fun fromBrand(brand: String?): ConfigChannel = if (brand == "16") HONOR else fromName(brand)
    }
}
