/*
 * onNetworkAvailable has an empty default body, so implementers may leave it out.
 */
package com.pririrex.monitor.tanxc_if

interface TanxEventListener {
    /**
     * The network is back.
     */
    fun onNetworkAvailable() {
    }
}
