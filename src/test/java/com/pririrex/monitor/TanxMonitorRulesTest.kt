/*
 * Checks that replaceMacros fills only macros with non-empty values, that parse splits a URL into
 * scheme, host, path and one entry per query parameter, and that a retry record keeps its fields
 * through TanxMonitorJson.
 */
package com.pririrex.monitor

import com.pririrex.monitor.model.TanxMonitorRecord
import com.pririrex.monitor.model.TanxMonitorType
import com.pririrex.monitor.tanxc_if.TanxMonitorJson
import com.pririrex.monitor.tanxc_if.TanxUrl
import org.junit.Assert.assertEquals
import org.junit.Test

class TanxMonitorRulesTest {
    @Test
    fun macrosAreReplacedAndEmptyValuesLeftAlone() {
        // __B__ maps to an empty string, so it is expected to stay in the URL unchanged.
        val url = TanxUrl.replaceMacros("http://h/p?a=__A__&b=__B__", mapOf("__A__" to "1", "__B__" to ""))
        assertEquals("http://h/p?a=1&b=__B__", url)
    }

    @Test
    fun parseSplitsSchemeHostAndQuery() {
        val parts = TanxUrl.parse("https://ads.test/x?a=1&b=2")
        assertEquals(listOf("https", "ads.test", "/x", "1", "2"), listOf(parts["scheme"], parts["host"], parts["path"], parts["a"], parts["b"]))
        // With no host between the slashes, the host comes back as an empty string.
        assertEquals("", TanxUrl.getHost("http:///x"))
    }

    @Test
    fun theRetryQueueSurvivesAJsonRoundTrip() {
        val record = TanxMonitorRecord("http://h/p").apply {
            nameSpace = "ns"; pid = "p1"; retryTimes = 2; isRetry = true; currentDateMills = 123L
            handledUrl = "http://h/p?x"; urlHash = "abc"; duplicateFilterEnable = true
            monitorType = TanxMonitorType.CLICK; utArgs["k"] = "v"
        }
        val back = TanxMonitorJson.fromJson(TanxMonitorJson.toJson(listOf(record))).single()
        // Equal serialized forms show that fromJson restored every field toJson writes.
        assertEquals(TanxMonitorJson.toJson(listOf(record)), TanxMonitorJson.toJson(listOf(back)))
        assertEquals(listOf("http://h/p", 2, TanxMonitorType.CLICK, "v"), listOf(back.originUrl, back.retryTimes, back.monitorType, back.utArgs["k"]))
    }
}
