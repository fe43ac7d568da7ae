/*
 * register looks up the ConnectivityManager through TanxMonitorApp.instance, so it works only
 * after the Application's onCreate has run.
 */
package com.pririrex.monitor.tanxc_if

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import com.pririrex.monitor.TanxMonitorApp

enum class TanxSdkConfig {
    DEFAULT
}

/**
 * Hands the platform's connectivity changes to a listener: each available network is "the network
 * is back".
 */
object TanxEventRegistry {
    fun register(config: TanxSdkConfig, listener: TanxEventListener) {
        val manager = TanxMonitorApp.instance.context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The request comes from an empty builder, and onAvailable fires for each network that
        // becomes available, so the listener may hear it many times.
        manager.registerNetworkCallback(NetworkRequest.Builder().build(), object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                listener.onNetworkAvailable()
            }
        })
    }
}
