package com.pririrex.monitor.model

/**
 * The app's settings for TanxMonitorManager.initialize; trackerState holds the app's user tracker
 * and the debug log switch.
 */
class MonitorConfig(
    val trackerState: TanxTrackerState,
    var enableOffline: Boolean = true,
    var enableRetry: Boolean = true,
    var retryTimes: Int = 3
)
