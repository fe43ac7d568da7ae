package com.pririrex.monitor.tanxc_if

import com.pririrex.monitor.model.TanxMonitorType
import com.pririrex.monitor.model.tanxc_for
import com.pririrex.monitor.model.tanxc_if
import com.pririrex.monitor.TanxTrackerHolder

object TanxTracker {
    /**
     * Anything other than CLICK or EXPOSE is reported under the interact event name. The same
     * mapping is used by every tracker here except trackDuplicated.
     */
    fun trackInvokeSuccess(source: tanxc_if) {
        val uiEvent = source.tanxc_byte()
        val eventName = when (uiEvent) {
            TanxMonitorType.CLICK -> "tanx_click_invoke_success"
            TanxMonitorType.EXPOSE -> "tanx_expose_invoke_success"
            else -> "tanx_interact_invoke_success"
        }
        val arguments = source.tanxc_long()
        // utMonitorType is only added when tanxc_case() is non-null.
        source.tanxc_case()?.let {
            arguments["utMonitorType"] = it
        }
        sendEvent(eventName, arguments)
    }

    fun trackInvalidUrl(source: tanxc_if, msg: String) {
        val uiEvent = source.tanxc_byte()
        val eventName = when (uiEvent) {
            TanxMonitorType.CLICK -> "tanx_click_invalid_url"
            TanxMonitorType.EXPOSE -> "tanx_expose_invalid_url"
            else -> "tanx_interact_invalid_url"
        }
        // errorMsg is written into the map returned by tanxc_long(), alongside its existing
        // entries.
        val arguments = source.tanxc_long().apply {
            put("errorMsg", msg)
        }
        source.tanxc_case()?.let {
            arguments["utMonitorType"] = it
        }
        sendEvent(eventName, arguments)
    }

    fun trackInvokeError(source: tanxc_if, msg: String) {
        val uiEvent = source.tanxc_byte()
        val eventName = when (uiEvent) {
            TanxMonitorType.CLICK -> "tanx_click_invoke_error"
            TanxMonitorType.EXPOSE -> "tanx_expose_invoke_error"
            else -> "tanx_interact_invoke_error"
        }
        val arguments = source.tanxc_long().apply {
            put("errorMsg", msg)
        }
        source.tanxc_case()?.let {
            arguments["utMonitorType"] = it
        }
        sendEvent(eventName, arguments)
    }

    fun trackDuplicated(source: tanxc_if) {
        val uiEvent = source.tanxc_byte()
        // Builds the name from uiEvent's string form instead of the click/expose/interact mapping.
        val eventName = "tanx_request_duplicated_$uiEvent"
        val arguments = source.tanxc_long()
        source.tanxc_case()?.let {
            arguments["utMonitorType"] = it
        }
        sendEvent(eventName, arguments)
    }

    fun trackRequestFail(source: tanxc_for, host: String, urlHash: String) {
        val uiEvent = source.tanxc_byte()
        val eventName = when (uiEvent) {
            TanxMonitorType.CLICK -> "tanx_click_request_fail"
            TanxMonitorType.EXPOSE -> "tanx_expose_request_fail"
            else -> "tanx_interact_request_fail"
        }
        val arguments = source.tanxc_long().apply {
            put("host", host)
            put("url_hash", urlHash)
            // Sent as the text "true" or "false", since all argument values are strings.
            put("isRetry", source.tanxc_break().toString())
            put("url", source.tanxc_class())
        }
        source.tanxc_case()?.let {
            arguments["utMonitorType"] = it
        }
        sendEvent(eventName, arguments)
        // The event is sent before the tanxc_if callback runs; nothing is called when tanxc_goto()
        // is null.
        source.tanxc_goto()?.tanxc_if(source)
    }

    fun trackRequest(source: tanxc_if, host: String, urlHash: String) {
        val uiEvent = source.tanxc_byte()
        val eventName = when (uiEvent) {
            TanxMonitorType.CLICK -> "tanx_click_request"
            TanxMonitorType.EXPOSE -> "tanx_expose_request"
            else -> "tanx_interact_request"
        }
        val arguments = source.tanxc_long().apply {
            put("host", host)
            put("url_hash", urlHash)
        }
        source.tanxc_case()?.let {
            arguments["utMonitorType"] = it
        }
        sendEvent(eventName, arguments)
    }

    fun trackRequestSuccess(source: tanxc_for, host: String, urlHash: String) {
        val uiEvent = source.tanxc_byte()
        val eventName = when (uiEvent) {
            TanxMonitorType.CLICK -> "tanx_click_request_success"
            TanxMonitorType.EXPOSE -> "tanx_expose_request_success"
            else -> "tanx_interact_request_success"
        }
        val arguments = source.tanxc_long().apply {
            put("host", host)
            put("url_hash", urlHash)
            put("isRetry", source.tanxc_break().toString())
        }
        source.tanxc_case()?.let {
            arguments["utMonitorType"] = it
        }
        sendEvent(eventName, arguments)
        // Mirrors trackRequestFail but calls tanxc_do, also after the event has been sent.
        source.tanxc_goto()?.tanxc_do(source)
    }

    /**
     * Every event goes out under the fixed "TanxMonitor" group, with the two middle parameters
     * always null.
     */
    fun sendEvent(eventName: String, arguments: MutableMap<String, String>) {
        val trackerState = TanxTrackerHolder.current()
        val tracker = trackerState.tracker()
        tracker.track("TanxMonitor", trackerState.trackErrorCode(), eventName, null, null, arguments)
    }
}
