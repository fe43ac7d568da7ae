/*
 * Drives TanxMonitorManager end to end against a local HttpServer that answers 500 on /fail and
 * 200 elsewhere. Every tracker event and every received URI is recorded in shared lists. A retry
 * file is written before the single initialize so that restoring can be checked, and the
 * ConnectivityManager callbacks captured at that point let tests fake the network coming back.
 * Sends run off the test thread, so each test polls with await until its results appear.
 */
package com.pririrex.monitor

import android.content.Context
import android.net.ConnectivityManager
import com.pririrex.monitor.model.MonitorConfig
import com.pririrex.monitor.model.TanxMonitorBase
import com.pririrex.monitor.model.TanxMonitorRecord
import com.pririrex.monitor.model.TanxTrackedRequest
import com.pririrex.monitor.model.TanxTrackerState
import com.pririrex.monitor.tanxc_do.UserTracker
import com.pririrex.monitor.tanxc_if.TanxMonitorJson
import com.pririrex.monitor.tanxc_if.TanxResultListener
import com.pririrex.monitor.tanxc_if.TanxTry
import com.pririrex.monitor.tanxc_if.addListener
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The monitor's jobs through TanxMonitorManager. Robolectric keeps one class loader for these
 * tests, so the manager is initialized once (by whichever test runs first) and each test reads only
 * its own pid's events and its own URLs.
 */
@RunWith(RobolectricTestRunner::class)
class TanxMonitorManagerTest {
    companion object {
        /**
         * Each entry is the event's args plus its name under "event"; tests pick out their own
         * entries by the pid arg.
         */
        val events = CopyOnWriteArrayList<Map<String, String>>()
        /**
         * Path and query of every request the server got; a copy-on-write list because the server
         * thread appends while tests read.
         */
        val hits = CopyOnWriteArrayList<String>()
        /**
         * Shared, so that theDebugLogFollowsTheSwitch flips enabled on the very state the manager
         * was initialized with.
         */
        val state = TanxTrackerState(recorder(events))
        val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                hits.add(ex.requestURI.toString())
                ex.sendResponseHeaders(if (ex.requestURI.path == "/fail") 500 else 200, -1)
                ex.close()
            }
            start()
        }
        val base = "http://127.0.0.1:${server.address.port}"
        /**
         * Stays null until the first initializeOnce, which makes it the guard against initializing
         * twice.
         */
        var networkCallbacks: List<ConnectivityManager.NetworkCallback>? = null

        fun recorder(into: MutableList<Map<String, String>>) = object : UserTracker {
            override fun track(group: String, errorCode: Int, eventName: String, arg1: String?, arg2: String?, args: Map<String, String>) {
                into.add(args + ("event" to eventName))
            }
        }

        /**
         * Backdates a queue entry by age milliseconds; 2 * 86400000 makes it two days old.
         */
        fun record(path: String, retryTimes: Int, age: Long) = TanxMonitorRecord("$base$path").also {
            it.retryTimes = retryTimes
            it.currentDateMills = System.currentTimeMillis() - age
        }
    }

    @Before
    fun initializeOnce() {
        if (networkCallbacks != null) return
        // An offline retry queue from an earlier run: one fresh entry, one two days old, one out of retries.
        retryFile().writeText(TanxMonitorJson.toJson(listOf(
            record("/restored", 2, 0), record("/old", 2, 2 * 86400000L), record("/spent", 0, 0))))
        // The file is written first because initialize restores the queue from it; retryTimes = 2
        // gives the 4 and 3 send counts checked below.
        TanxMonitorManager.initialize(MonitorConfig(state, retryTimes = 2))
        val cm = TanxMonitorApp.instance.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // These are the callbacks registered through TanxEventRegistry during initialize;
        // networkBack replays them.
        networkCallbacks = shadowOf(cm).networkCallbacks.toList()
    }

    private fun retryFile() = File(TanxMonitorApp.instance.filesDir, "tanx_monitor_retry_cache")

    /**
     * Returns null instead of throwing when the file is absent or its JSON does not parse, so
     * await conditions simply poll again.
     */
    private fun retryQueue(): List<TanxMonitorRecord>? =
        retryFile().takeIf { it.exists() }?.let { runCatching { TanxMonitorJson.fromJson(it.readText()) }.getOrNull() }

    /**
     * Calls onAvailable on each captured callback, which TanxEventRegistry turns into
     * onNetworkAvailable.
     */
    private fun networkBack() = networkCallbacks!!.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }

    private fun model(pid: String, vararg urls: String) = TanxMonitorBase(urls.toList(), "test", pid)

    /**
     * Event names for one pid, in the order they arrived.
     */
    private fun names(pid: String) = events.filter { it["pid"] == pid }.map { it["event"] }

    /**
     * Polls every 50 ms and fails with the given description after ten seconds.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    @Test
    fun initializeRestoresTheQueueListensToTheNetworkAndIgnoresASecondCall() {
        assertTrue(networkCallbacks!!.isNotEmpty())
        // Each poll signals the network again until the server has logged /restored.
        await("the restored entry to be retried") { networkBack(); hits.contains("/restored") }
        val other = CopyOnWriteArrayList<Map<String, String>>()
        // This second call is ignored: the next expose still reaches the first tracker, and
        // nothing reaches other.
        TanxMonitorManager.initialize(MonitorConfig(TanxTrackerState(recorder(other)), enableRetry = false))
        TanxMonitorManager.expose(model("init", "$base/ok?t=init"))
        await("the expose") { "tanx_expose_request_success" in names("init") }
        assertTrue(other.isEmpty())
    }

    @Test
    fun eachUrlReportsItsSteps() {
        val ok = "$base/ok?steps=__TS__"
        TanxMonitorManager.click(model("steps", ok, "$base/fail?t=steps", "http:///no-host", ok).apply {
            duplicateFilterEnable = true
            params = mapOf("__TS__" to "42")
        })
        TanxMonitorManager.interact(model("steps-empty"))
        await("seven events") { names("steps").size >= 7 && names("steps-empty").isNotEmpty() }
        // One invoke_success for the call, then a request plus a success for ok, a request plus a
        // fail for /fail, and invalid_url with no request for the hostless URL. The second ok,
        // already sent, becomes duplicated_CLICK.
        assertEquals(listOf("tanx_click_invoke_success", "tanx_click_request", "tanx_click_request_success",
            "tanx_click_request", "tanx_click_request_fail", "tanx_click_invalid_url", "tanx_request_duplicated_CLICK"),
            names("steps").take(7))
        // A model with no URLs produces only an invoke error.
        assertEquals(listOf("tanx_interact_invoke_error"), names("steps-empty"))
        // __TS__ was replaced by 42 before sending.
        assertTrue(hits.contains("/ok?steps=42"))
    }

    @Test
    fun failuresAreQueuedOnceRetriedWhenTheNetworkIsBackUntilTheyRunOutAndWrittenAfterASuccess() {
        val a = "$base/fail?t=retry-a"
        val b = "$base/fail?t=retry-b"
        TanxMonitorManager.expose(model("retry", a, b, a))
        // a is listed twice, so the three URLs give three failures.
        await("three failures") { names("retry").count { it == "tanx_expose_request_fail" } >= 3 }
        // Retried sends carry isRetry "true" in their args.
        await("a retry") {
            networkBack()
            events.any { it["pid"] == "retry" && it["isRetry"] == "true" && it["event"] == "tanx_expose_request_fail" }
        }
        var i = 0
        // The queue file is rewritten only after a success, so successful exposes keep being sent
        // until it lists a or b.
        await("the queue file to hold a failed url") {
            TanxMonitorManager.expose(model("retry-ok", "$base/ok?t=${i++}"))
            retryQueue()?.any { it.originUrl == a || it.originUrl == b } == true
        }
        val queued = retryQueue()!!.filter { it.originUrl == a || it.originUrl == b }
        // a failed twice yet appears once: the queue holds each URL at most once.
        assertEquals(queued.map { it.originUrl }.toSet().size, queued.size)
        // retryTimes = 2: a is sent twice, b once, then each is retried twice and dropped.
        val sends = { listOf(hits.count { it == "/fail?t=retry-a" }, hits.count { it == "/fail?t=retry-b" }) }
        await("both urls to run out of retries") {
            networkBack()
            TanxMonitorManager.expose(model("retry-ok", "$base/ok?t=${i++}"))
            sends() == listOf(4, 3) && retryQueue()?.none { it.originUrl == a || it.originUrl == b } == true
        }
        // Five more successes must not send a or b again once they are dropped.
        repeat(5) { TanxMonitorManager.expose(model("retry-ok", "$base/ok?t=${i++}")) }
        // Every retry-ok expose succeeds, so the success count equals i, the number issued.
        await("the last sends") { names("retry-ok").count { it == "tanx_expose_request_success" } == i }
        assertEquals(listOf(4, 3), sends())
    }

    @Test
    fun restoredEntriesOlderThanADayOrOutOfRetriesAreDroppedUnsent() {
        var i = 0
        // A successful send rewrites the file; the two-day-old entry and the one with no retries
        // left are gone from it.
        await("the old entries to leave the queue file") {
            TanxMonitorManager.expose(model("limits", "$base/ok?limits=${i++}"))
            retryQueue()?.none { it.originUrl.endsWith("/old") || it.originUrl.endsWith("/spent") } == true
        }
        // Neither dropped entry was ever requested.
        assertFalse(hits.any { it == "/old" || it == "/spent" })
    }

    @Test
    fun aSucceededUrlIsADuplicateOnlyWithTheFilterOn() {
        val url = "$base/ok?t=dup"
        // With the filter off, the same URL twice in one model is sent twice.
        TanxMonitorManager.expose(model("dup-off", url, url))
        await("two sends") { names("dup-off").count { it == "tanx_expose_request_success" } == 2 }
        TanxMonitorManager.expose(model("dup-on", url).apply { duplicateFilterEnable = true })
        await("the duplicate") { names("dup-on").size >= 2 }
        // With the filter on, a URL that has already succeeded gets a duplicated event and no
        // request.
        assertEquals(listOf("tanx_expose_invoke_success", "tanx_request_duplicated_EXPOSE"), names("dup-on"))
    }

    @Test
    fun theAddedListenerHearsSuccessAndFailure() {
        val heard = CopyOnWriteArrayList<String>()
        TanxTry.addListener(object : TanxResultListener {
            override fun onRequestSuccess(record: TanxTrackedRequest) { heard.add("ok " + record.requestUrl()) }
            override fun onRequestFail(record: TanxTrackedRequest) { heard.add("fail " + record.requestUrl()) }
        })
        TanxMonitorManager.expose(model("listener", "$base/ok?t=listener", "$base/fail?t=listener"))
        // requestUrl hands back the full URL as given, not the path the server logs.
        await("both results") { heard.containsAll(listOf("ok $base/ok?t=listener", "fail $base/fail?t=listener")) }
    }

    @Test
    fun theDebugLogFollowsTheSwitch() {
        try {
            state.enabled = true
            TanxMonitorManager.expose(model("log-on", "$base/ok?t=log"))
            await("the send") { "tanx_expose_request_success" in names("log-on") }
            // Log lines go under the tag TanxMonitor while enabled is true.
            assertTrue(ShadowLog.getLogsForTag("TanxMonitor").isNotEmpty())
            state.enabled = false
            // Cleared so that only lines written with logging off are counted.
            ShadowLog.clear()
            TanxMonitorManager.expose(model("log-off", "$base/ok?t=log"))
            await("the send") { "tanx_expose_request_success" in names("log-off") }
            assertTrue(ShadowLog.getLogsForTag("TanxMonitor").isEmpty())
        } finally {
            // Reset because state is shared with every other test in the class.
            state.enabled = false
        }
    }
}
