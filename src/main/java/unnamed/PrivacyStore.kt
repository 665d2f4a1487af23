package unnamed

/** The signed-in account's stored data (token, user, bind state), as Kotlin callers reach it. */
val PrivacyStore: DataMeterProxy get() = DataMeterProxy.INSTANCE
