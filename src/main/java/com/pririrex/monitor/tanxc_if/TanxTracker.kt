/*
 * Turns request and invocation outcomes of a TanxTrackable into named events and passes them to
 * the tracker from TanxTrackerHolder.current(). Each track method derives the event name from
 * trackType(), starts from the map returned by trackArgs(), adds its own entries and then
 * utMonitorType when non-null, and calls sendEvent. The two request methods taking a
 * TanxTrackedRequest also notify its listener once the event is sent.
 */
package com.pririrex.monitor.tanxc_if

import com.pririrex.monitor.model.TanxMonitorType
import com.pririrex.monitor.model.TanxTrackedRequest
import com.pririrex.monitor.model.TanxTrackable
import com.pririrex.monitor.TanxTrackerHolder

object TanxTracker {
    fun trackInvokeSuccess(source: TanxTrackable) {
        val uiEvent = source.trackType()
        // Any type other than CLICK or EXPOSE gets the interact name; the same three-way choice
        // recurs in every method except trackDuplicated.
        val eventName = when (uiEvent) {
            TanxMonitorType.CLICK -> "tanx_click_invoke_success"
            TanxMonitorType.EXPOSE -> "tanx_expose_invoke_success"
            else -> "tanx_interact_invoke_success"
        }
        val arguments = source.trackArgs()
        // utMonitorType is only added when utMonitorType() is non-null.
        source.utMonitorType()?.let {
            // Put after trackArgs() is read, so a utMonitorType entry already in that map is
            // overwritten by this value.
            arguments["utMonitorType"] = it
        }
        sendEvent(eventName, arguments)
    }

    fun trackInvalidUrl(source: TanxTrackable, msg: String) {
        val uiEvent = source.trackType()
        val eventName = when (uiEvent) {
            TanxMonitorType.CLICK -> "tanx_click_invalid_url"
            TanxMonitorType.EXPOSE -> "tanx_expose_invalid_url"
            else -> "tanx_interact_invalid_url"
        }
        // errorMsg is written into the map returned by trackArgs(), alongside its existing
        // entries.
        val arguments = source.trackArgs().apply {
            // Put before utMonitorType is added, so an errorMsg key returned by trackArgs() is
            // replaced by msg.
            put("errorMsg", msg)
        }
        source.utMonitorType()?.let {
            arguments["utMonitorType"] = it
        }
        sendEvent(eventName, arguments)
    }

    fun trackInvokeError(source: TanxTrackable, msg: String) {
        val uiEvent = source.trackType()
        val eventName = when (uiEvent) {
            TanxMonitorType.CLICK -> "tanx_click_invoke_error"
            TanxMonitorType.EXPOSE -> "tanx_expose_invoke_error"
            else -> "tanx_interact_invoke_error"
        }
        val arguments = source.trackArgs().apply {
            put("errorMsg", msg)
        }
        source.utMonitorType()?.let {
            arguments["utMonitorType"] = it
        }
        sendEvent(eventName, arguments)
    }

    fun trackDuplicated(source: TanxTrackable) {
        val uiEvent = source.trackType()
        // Embeds the string form of trackType() itself rather than the lowercase click, expose or
        // interact words the other methods use.
        val eventName = "tanx_request_duplicated_$uiEvent"
        val arguments = source.trackArgs()
        source.utMonitorType()?.let {
            arguments["utMonitorType"] = it
        }
        sendEvent(eventName, arguments)
    }

    fun trackRequestFail(source: TanxTrackedRequest, host: String, urlHash: String) {
        val uiEvent = source.trackType()
        val eventName = when (uiEvent) {
            TanxMonitorType.CLICK -> "tanx_click_request_fail"
            TanxMonitorType.EXPOSE -> "tanx_expose_request_fail"
            else -> "tanx_interact_request_fail"
        }
        val arguments = source.trackArgs().apply {
            put("host", host)
            put("url_hash", urlHash)
            // Stored through toString() because the argument map holds only String values.
            put("isRetry", source.isRetryRequest().toString())
            // Only the fail event carries the full request URL; the request and success events
            // send just host and url_hash.
            put("url", source.requestUrl())
        }
        source.utMonitorType()?.let {
            arguments["utMonitorType"] = it
        }
        sendEvent(eventName, arguments)
        // The event is sent before the onRequestFail callback runs; nothing is called when
        // listener() is null.
        source.listener()?.onRequestFail(source)
    }

    fun trackRequest(source: TanxTrackable, host: String, urlHash: String) {
        val uiEvent = source.trackType()
        val eventName = when (uiEvent) {
            TanxMonitorType.CLICK -> "tanx_click_request"
            TanxMonitorType.EXPOSE -> "tanx_expose_request"
            else -> "tanx_interact_request"
        }
        // trackRequest takes a plain TanxTrackable, so it adds no isRetry entry and has no
        // listener to notify.
        val arguments = source.trackArgs().apply {
            put("host", host)
            put("url_hash", urlHash)
        }
        source.utMonitorType()?.let {
            arguments["utMonitorType"] = it
        }
        sendEvent(eventName, arguments)
    }

    fun trackRequestSuccess(source: TanxTrackedRequest, host: String, urlHash: String) {
        val uiEvent = source.trackType()
        val eventName = when (uiEvent) {
            TanxMonitorType.CLICK -> "tanx_click_request_success"
            TanxMonitorType.EXPOSE -> "tanx_expose_request_success"
            else -> "tanx_interact_request_success"
        }
        val arguments = source.trackArgs().apply {
            put("host", host)
            put("url_hash", urlHash)
            put("isRetry", source.isRetryRequest().toString())
        }
        source.utMonitorType()?.let {
            arguments["utMonitorType"] = it
        }
        sendEvent(eventName, arguments)
        // Mirrors trackRequestFail but calls onRequestSuccess, also after the event has been sent.
        source.listener()?.onRequestSuccess(source)
    }

    /**
     * Reads TanxTrackerHolder.current() on each call, so every event goes to the tracker and error
     * code current at send time, under the fixed tag TanxMonitor.
     */
    fun sendEvent(eventName: String, arguments: MutableMap<String, String>) {
        val trackerState = TanxTrackerHolder.current()
        val tracker = trackerState.tracker()
        tracker.track("TanxMonitor", trackerState.trackErrorCode(), eventName, null, null, arguments)
    }
}
