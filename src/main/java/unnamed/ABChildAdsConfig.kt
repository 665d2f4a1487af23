/*
 * Holds an app id and a set of per-slot ad ids, all nullable strings, and offers a fluent builder
 * to assemble them. The builder keeps its own private copy of each field. Each setter stores one
 * value and returns the same builder so calls can chain, and build copies the current values into
 * a new config. Any setter never called leaves that field null, and a repeated call overwrites the
 * earlier value.
 */
package unnamed

data class ABChildAdsConfig(
    var APPID: String? = null,

    var SplashID: String? = null,

    var BannerID: String? = null,

    var InsertID: String? = null,

    var NativeID: String? = null,

    var FullID: String? = null,

    var RewardID: String? = null,

    var ExpressID: String? = null,
) {

    class ABChildAdsConfigBuilder {
        private var APPID: String? = null
        private var SplashID: String? = null
        private var BannerID: String? = null
        private var InsertID: String? = null
        private var NativeID: String? = null
        private var FullID: String? = null
        private var RewardID: String? = null
        private var ExpressID: String? = null

        /**
         * Each call makes a new instance, so later builder calls do not alter configs already
         * built; the built config's fields are still var and can be changed directly.
         */
        fun build(): ABChildAdsConfig {
            return ABChildAdsConfig(
                APPID = APPID,
                SplashID = SplashID,
                BannerID = BannerID,
                InsertID = InsertID,
                NativeID = NativeID,
                FullID = FullID,
                RewardID = RewardID,
                ExpressID = ExpressID
            )
        }

        /**
         * Each setter accepts only non-null strings, so a field set here cannot be put back to
         * null through the builder.
         */
        fun APPID(APPID: String): ABChildAdsConfigBuilder {
            this.APPID = APPID
            return this
        }

        fun SplashID(SplashID: String): ABChildAdsConfigBuilder {
            this.SplashID = SplashID
            return this
        }

        fun BannerID(BannerID: String): ABChildAdsConfigBuilder {
            this.BannerID = BannerID
            return this
        }

        fun InsertID(InsertID: String): ABChildAdsConfigBuilder {
            this.InsertID = InsertID
            return this
        }

        fun NativeID(NativeID: String): ABChildAdsConfigBuilder {
            this.NativeID = NativeID
            return this
        }

        fun FullID(FullID: String): ABChildAdsConfigBuilder {
            this.FullID = FullID
            return this
        }

        fun RewardID(RewardID: String): ABChildAdsConfigBuilder {
            this.RewardID = RewardID
            return this
        }

        fun ExpressID(ExpressID: String): ABChildAdsConfigBuilder {
            this.ExpressID = ExpressID
            return this
        }
    }
}
