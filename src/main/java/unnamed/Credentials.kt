/*
 * Holds an access key pair with a service and region, which default to "cv" and "cn-north-1".
 */
package unnamed

data class Credentials(
    var accessKeyID: String,
    var secretAccessKey: String,
    var service: String = "cv",
    var region: String = "cn-north-1") {

    constructor(accessKey: AccessKey, useDefaultRegion: Boolean = true, service: String = "cv") : this(
        accessKeyID = accessKey.accessKeyId,
        secretAccessKey = accessKey.accessKeySecret,
        service = service) {
        // Passing false swaps in the other fixed region after the primary constructor has run.
        if (!useDefaultRegion) {
            region = "ap-singapore-1"
        }
    }

}
