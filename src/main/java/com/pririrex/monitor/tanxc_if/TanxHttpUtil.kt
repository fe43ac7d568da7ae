/*
 * Provides an MD5 hex digest and a blocking GET helper that folds every outcome into a
 * TanxResponse.
 */
package com.pririrex.monitor.tanxc_if

import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class TanxHttpUtil {
    companion object {
        fun md5(content: String): String {
            var md = ""
            try {
                // Hashes the UTF-8 bytes, giving 32 lowercase hex characters, or an empty string
                // if MD5 is unavailable.
                md = MessageDigest.getInstance("MD5")
                    .digest(content.toByteArray(charset = Charsets.UTF_8)).toHex()
            } catch (e: NoSuchAlgorithmException) {
            }
            return md
        }

        fun ByteArray.toHex(): String {
            val sb = StringBuilder()
            for (b in this) {
                // Masking makes the byte unsigned, so byte -1 becomes 255, "ff". Byte 10 gives
                // "a", which is padded below to "0a" so each byte takes two characters.
                val h = Integer.toHexString(b.toInt() and 0xFF)
                if (h.length == 1) sb.append('0')
                sb.append(h)
            }
            return sb.toString()
        }

        fun httpRequest(url: String): TanxResponse {
            var response = TanxResponse(0, "", "")
            var connection: HttpURLConnection? = null
            try {
                val url = URL(url)
                connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                val responseCode = connection.responseCode
                // Only 200 counts as success. Any other status, 204 included, keeps its code and
                // message with an empty body.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    response = TanxResponse(responseCode, connection.responseMessage, "")
                    TanxDebug.d("TanxPlatformUtil", "httpRequest", "responseCode: $responseCode")
                } else {
                    val inputStream = connection.inputStream
                    val responseText = inputStream.bufferedReader().use { it.readText() }
                    response = TanxResponse(responseCode, "", responseText)
                    TanxDebug.d("TanxPlatformUtil", "httpRequest", "response: $responseText")
                }
            } catch (e: Exception) {
                // Malformed URLs and IO errors end here, so the caller gets code 0 with an empty
                // message and body.
                TanxDebug.d("TanxPlatformUtil", "httpRequest", "error: ${e.message}")
            } finally {
                connection?.disconnect()
            }
            return response
        }
    }
}
