package unnamed

class GlInfoReporter: BaseEffect2() {
    override fun reportEnvironment(item: PropItem) {
        report(item.eventId(), item.eventLabel()) {
            // The GL version is recorded as a Double, then the item's extras are added.
            putInfo("glVer", GlUtils.glVersion().toDouble())
            putAllInfo(item.extras())
        }
    }
}
