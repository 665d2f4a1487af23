package com.ralbenex.commont.access

import java.io.IOException
import okhttp3.Response

/** A request that reached the server but got no usable answer: a failing status or an empty body. */
class HttpException(val response: Response) : IOException("HTTP ${response.code} ${response.message}")
