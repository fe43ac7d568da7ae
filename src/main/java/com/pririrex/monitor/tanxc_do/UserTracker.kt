/*
 * arg1 and arg2 may be null; args arrives as a read-only Map.
 */
package com.pririrex.monitor.tanxc_do

/**
 * The app's tracker: every monitor event goes to track.
 */
interface UserTracker {
    fun track(group: String, errorCode: Int, eventName: String, arg1: String?, arg2: String?, args: Map<String, String>)
}
