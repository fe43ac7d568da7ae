/*
 * Splits URL strings with plain string operations into scheme, host, path and query parameters,
 * and substitutes macro keys in URLs.
 */
package com.pririrex.monitor.tanxc_if

class TanxUrl {
    companion object {
        fun parse(uri: String): Map<String, String> {
            val schemeAndRemaining = uri.split("://")
            val scheme = schemeAndRemaining[0]
            val remaining = schemeAndRemaining[1]
            val host = remaining.split("/", limit = 2)[0]
            val hostPathAndQuery = remaining.split("?")
            val path = hostPathAndQuery[0].removePrefix(hostPathAndQuery[0].substringBefore("/"))
            val queryParams = hostPathAndQuery.getOrNull(1)?.let { querySubstring ->
                querySubstring.split("&").associate {
                        param ->
                    val keyAndValue = param.split("=", limit = 2)
                    // A parameter without "=" throws here; repeated keys keep their last value.
                    keyAndValue[0] to keyAndValue[1]
                }
            }
            return mapOf(
                "scheme" to scheme,
                "path" to path,
                "host" to host
            ) + (queryParams ?: emptyMap())
        }

        fun getHost(uri: String): String = parse(uri)["host"] ?: ""

        fun replaceMacros(url: String, macros: Map<String, String>): String {
            var replacedUrl = url
            macros.forEach { (key, value) ->
                if (key.isNotEmpty() && value.isNotEmpty()) {
                    replacedUrl = replacedUrl.replace(key, value)
                }
            }
            return replacedUrl
        }
    }
}
