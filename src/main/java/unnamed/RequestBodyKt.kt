package unnamed

/**
 * Rebuilds [request] from its [kx8] when it has one and its method permits a body;
 * otherwise returns [request] unchanged.
 */
internal fun removeRequestBody(request: a5f): a5f =
    removeRequestBodyForMethod(request)

fun removeRequestBodyForMethod(request: a5f): a5f {
  val url = request.h()
  if (url != null) {
    val webReq: Boolean =
        dx8.a.b(request.n()) || request.n() == "POST"
    // Requests whose method passes dx8.a.b, or is POST, are rebuilt with the same url and a null
    // body.
    if (webReq) return request.o().g().G(url).d(null).b()
  }
  return request
}
