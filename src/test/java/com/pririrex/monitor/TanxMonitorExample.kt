/*
 * Shows the monitor from the app's side. A local HttpServer answers 500 on /fail and 200 on every
 * other path. A UserTracker prints and counts each event, and an added TanxResultListener prints
 * each request's outcome. One expose and one click are sent, then the run polls for the events,
 * because sends happen off the test thread, and finally prints the offline retry file.
 */
package com.pririrex.monitor

import com.pririrex.monitor.model.MonitorConfig
import com.pririrex.monitor.model.TanxMonitorBase
import com.pririrex.monitor.model.TanxTrackedRequest
import com.pririrex.monitor.model.TanxTrackerState
import com.pririrex.monitor.tanxc_do.UserTracker
import com.pririrex.monitor.tanxc_if.TanxResultListener
import com.pririrex.monitor.tanxc_if.TanxTry
import com.pririrex.monitor.tanxc_if.addListener
import com.sun.net.httpserver.HttpServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/**
 * Plays the app: mvn -B test -Dtest=TanxMonitorExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class TanxMonitorExample {
    @Test
    fun run() {
        // Port 0 lets the system pick a free port, which is read back to build the base URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            ex.sendResponseHeaders(if (ex.requestURI.path == "/fail") 500 else 200, -1)
            ex.close()
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        // The tracker runs on the monitor's threads while run() polls, so the count is atomic.
        val heard = AtomicInteger()
        val tracker = object : UserTracker {
            override fun track(group: String, errorCode: Int, eventName: String, arg1: String?, arg2: String?, args: Map<String, String>) {
                println("tracker:  $eventName $args")
                heard.incrementAndGet()
            }
        }
        // initialize comes first, because the listener and both sends go through the manager it
        // sets up.
        TanxMonitorManager.initialize(MonitorConfig(TanxTrackerState(tracker)))
        TanxTry.addListener(object : TanxResultListener {
            override fun onRequestSuccess(record: TanxTrackedRequest) = println("listener: success ${record.requestUrl()}")
            override fun onRequestFail(record: TanxTrackedRequest) = println("listener: failure ${record.requestUrl()} retry=${record.isRetryRequest()}")
        })
        // Expose: a 500 and then a 200; the success retries the failed URL once.
        TanxMonitorManager.expose(TanxMonitorBase(listOf("$base/fail", "$base/ok?ts=__TS__"), "demo", "slot-1").apply {
            // __TS__ in the URL is replaced by this value, so the server sees /ok?ts=1700000000.
            params = mapOf("__TS__" to "1700000000")
        })
        // Click: a URL with no host, and the 200 URL again, dropped as a duplicate.
        TanxMonitorManager.click(TanxMonitorBase(listOf("http:///no-host", "$base/ok?ts=__TS__"), "demo", "slot-2").apply {
            duplicateFilterEnable = true
        })
        val end = System.currentTimeMillis() + 10_000
        // Stops at ten tracker events or after ten seconds, whichever comes first.
        while (heard.get() < 10 && System.currentTimeMillis() < end) Thread.sleep(50)
        // Written after the 200, when the retry had already taken the failed URL off the queue.
        println("retry file: " + File(TanxMonitorApp.instance.filesDir, "tanx_monitor_retry_cache").readText())
        // A delay of 0 closes the server immediately.
        server.stop(0)
    }
}
