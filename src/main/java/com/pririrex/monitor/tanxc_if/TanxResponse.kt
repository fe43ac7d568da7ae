/*
 * Outcome of one GET: status code, failure message and body text.
 */
package com.pririrex.monitor.tanxc_if

data class TanxResponse(
    val code: Int,
    val message: String,
    private val response: String
)
