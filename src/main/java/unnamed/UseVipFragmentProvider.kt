package unnamed

/**
 * Whether the VIP page comes from [AppModuleInitializer.accountHelper]: on Huawei builds, whose
 * account helper also adds its own login pages (see LoginActivity), purchases go through that helper.
 */
fun useVipFragmentProvider(): Boolean = AppFeatures.isHuaweiCached()
