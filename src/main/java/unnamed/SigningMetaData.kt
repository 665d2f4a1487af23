/*
 * Mutable request-signing metadata. Its secondary constructor takes region and service from
 * Credentials and keeps the other defaults, and toString labels the object MetaData.
 */
package unnamed

data class SigningMetaData(
  var algorithm: String = "HMAC-SHA256",
  var credentialScope: String = "",
  var signedHeaders: String = "",
  var date: String = "",
  var region: String = "cn-north-1",
  var service: String = "cv"
) {
  constructor(q: Credentials) : this(region = q.region, service = q.service)

  override fun toString(): String {
    return "MetaData(algorithm=$algorithm, credentialScope=$credentialScope, signedHeaders=$signedHeaders, date=$date, region=$region, service=$service)"
  }
}
