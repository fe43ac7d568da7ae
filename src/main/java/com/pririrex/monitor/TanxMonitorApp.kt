/*
 * Publishes the running Application in a static field so that code holding no context can still
 * reach the application context.
 */
package com.pririrex.monitor

import android.app.Application
import android.content.Context

/**
 * The library's Application: gives the monitor a context for its files and the network listener.
 */
class TanxMonitorApp : Application() {
    val context: Context
        get() = applicationContext

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: TanxMonitorApp
    }
}
