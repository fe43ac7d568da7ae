/*
 * Sends ad monitoring reports (expose, click, interact) over HTTP, one request per URL. Repeat
 * URLs are filtered by the MD5 of the URL. Failed requests go into a retry queue that is saved to
 * a file when offline mode is on and reloaded at startup. The queue is drained one entry per
 * successful send or network-available event. The maps, queue and pendingRetry are changed inside
 * tasks sent to serialQueue. initialize must run first, because sendRequest reads config, which is
 * lateinit.
 */
package com.pririrex.monitor

import com.pririrex.monitor.model.MonitorConfig
import com.pririrex.monitor.model.TanxMonitorBase
import com.pririrex.monitor.model.TanxMonitorRecord
import com.pririrex.monitor.model.TanxMonitorType
import com.pririrex.monitor.tanxc_if.TanxDebug
import com.pririrex.monitor.tanxc_if.TanxTracker
import com.pririrex.monitor.tanxc_if.TanxListenerRegistry
import com.pririrex.monitor.tanxc_if.TanxMonitorJson
import com.pririrex.monitor.tanxc_if.TanxFileUtil
import com.pririrex.monitor.tanxc_if.TanxUrl
import com.pririrex.monitor.tanxc_if.TanxHttpUtil
import com.pririrex.monitor.tanxc_if.TanxEventListener
import com.pririrex.monitor.thread.ContainerType
import com.pririrex.monitor.thread.TaskContainer
import com.pririrex.monitor.thread.ContainerFactory

object TanxMonitorManager {
    private const val SP_KEY_RETRY_CACHE = "tanx_monitor_retry_cache"
    private lateinit var config: MonitorConfig
    /**
     * Holds records whose request returned code 200, keyed by the URL hash. isDuplicate reads it,
     * and the shown code only adds to it.
     */
    private val successMap: MutableMap<String, TanxMonitorRecord> = mutableMapOf()
    /**
     * Holds the hash of each request while its HTTP call runs. The entry is removed as soon as the
     * call returns.
     */
    private val pendingMap: MutableMap<String, TanxMonitorRecord> = mutableMapOf()
    /**
     * Failed records in FIFO order. retryNext takes from the front, and addToRetryQueue adds at
     * the back.
     */
    private val retryQueue: ArrayDeque<TanxMonitorRecord> = ArrayDeque()
    private var serialQueue: TaskContainer = ContainerFactory().create()
    private var mainQueue: TaskContainer = ContainerFactory().create()
    /**
     * The record retryNext last started. No new retry begins while its hash is still in
     * pendingMap.
     */
    private var pendingRetry: TanxMonitorRecord? = null
    private var initialized = false
    fun interact(model: TanxMonitorBase) {
        model.monitorType = TanxMonitorType.INTERACT
        dispatch(model)
    }

    fun click(model: TanxMonitorBase) {
        model.monitorType = TanxMonitorType.CLICK
        dispatch(model)
    }

    /**
     * 初始化
     */
    fun initialize(config: MonitorConfig) {
        // A second call is ignored, so the containers, config and listener are set up only once.
        if (initialized) return
        this.serialQueue.createContainer("AdMonitorManager", ContainerType.KSerial, 2)
        this.mainQueue.createContainer("AdMonitorManagerMain", ContainerType.KMain, 1)
        this.config = config
        TanxTrackerHolder.state = config.trackerState
        // The cache load is queued before the listener is registered, so any retry task the
        // listener submits is queued after the load task.
        readFromFile()
        TanxListenerRegistry.register(NetworkChangeListener())
        initialized = true
    }

    private fun dispatch(model: TanxMonitorBase) {
        try {
            // Only an exception from execute itself is caught here. Failures inside handleModel
            // are not reported by this catch.
            serialQueue.execute { handleModel(model) }
        } catch (e: Exception) {
            TanxTracker.trackInvokeError(model, e.stackTraceToString())
        }
    }

    private fun handleModel(model: TanxMonitorBase) {
        // A model with no URLs is reported as an invoke error, and nothing is sent.
        if (model.urls.isEmpty()) {
            TanxTracker.trackInvokeError(model, "urls is empty")
            return
        }
        TanxTracker.trackInvokeSuccess(model)
        model.urls.forEach {
            TanxMonitorRecord(originUrl = it).also { req ->
                req.monitorType = model.monitorType
                req.pid = model.pid
                req.nameSpace = model.nameSpace
                req.params = model.params
                // A null retryCount becomes 0. If this first send fails, addToRetryQueue replaces
                // the value with config.retryTimes.
                req.retryTimes = model.retryCount ?: 0
                req.duplicateFilterEnable = model.duplicateFilterEnable
                req.duration = model.duration
                req.reportFlag = model.reportFlag
                req.tag = model.tag
                sendRequest(req)
            }
        }
    }

    private fun readFromFile() {
        if (!config.enableOffline) {
            TanxDebug.d("TanxMonitorManager", "readFromFile", "enableOffline is false")
            return
        }
        serialQueue.execute {
            loadRetryCache()
        }
    }

    private fun loadRetryCache() {
        val content = TanxFileUtil.readFromFile(SP_KEY_RETRY_CACHE)
        // An empty file content skips parsing and leaves the queue unchanged.
        if (content.isNotEmpty()) {
            val requests = TanxMonitorJson.fromJson(content)
            requests.forEach {
                retryQueue.addLast(it)
            }
        }
    }

    private fun syncToFile() {
        if (!config.enableOffline) {
            TanxDebug.d("TanxMonitorManager", "syncToFile", "enableOffline is false")
            return
        }
        serialQueue.execute {
            saveRetryCache()
        }
    }

    private fun saveRetryCache() {
        val items = ArrayList<TanxMonitorRecord>()
        val iterator = retryQueue.iterator()
        while (iterator.hasNext()) {
            items.add(iterator.next())
        }
        val content = TanxMonitorJson.toJson(items)
        TanxDebug.d("TanxMonitorManager", "syncToFile", "try to write to file")
        TanxFileUtil.writeToFile(SP_KEY_RETRY_CACHE, content)
    }

    private fun retryNext() {
        if (!config.enableRetry) return
        if (retryQueue.isEmpty()) return
        // If the previous retry is still in flight, nothing is taken. The next success or network
        // event tries again.
        if (pendingRetry?.let { pendingMap.containsKey(it.urlHash) } == true) return
        // The record is removed before it is checked. An expired or exhausted record is therefore
        // dropped, and the shortened queue is saved.
        val request = retryQueue.removeFirst()
        if (!isWithinOneDay(request)) {
            syncToFile()
            return
        }
        if (request.retryTimes <= 0) {
            syncToFile()
            return
        }
        pendingRetry = request
        // The count drops before sending. For example, 3 becomes 2 for this attempt. If it fails,
        // addToRetryQueue keeps the 2, because isRetry is now true.
        request.retryTimes -= 1
        request.isRetry = true
        TanxDebug.d("TanxMonitorManager", "doRetryTask", "retryTimes: ${request.retryTimes}, url: ${request.urlHash}")
        serialQueue.execute { sendRequest(request) }
    }

    private fun isWithinOneDay(request: TanxMonitorRecord): Boolean {
        val now = System.currentTimeMillis()
        val delta = now - request.currentDateMills
        // 86400000 ms is 24 hours. A record stamped 25 hours ago gives delta 90000000 and counts
        // as expired.
        return delta < 86400000L
    }

    fun expose(model: TanxMonitorBase) {
        model.monitorType = TanxMonitorType.EXPOSE
        dispatch(model)
    }

    private fun sendRequest(request: TanxMonitorRecord) {
        // The hash comes from originUrl, not the URL with macros replaced. The same template sent
        // with different params therefore counts as a duplicate.
        val hash = TanxHttpUtil.md5(request.originUrl)
        if (request.originUrl.isEmpty() || hash.isEmpty()) {
            TanxTracker.trackInvalidUrl(request, "url_is_empty_or_hash_error")
            TanxDebug.d(
                "TanxMonitorManager",
                "asyncSend",
                "url is empty or hash error, url: ${request.originUrl}, hash: $hash"
            )
            return
        }
        request.urlHash = hash
        val domain = TanxUrl.getHost(request.originUrl)
        if (domain.isEmpty()) {
            TanxTracker.trackInvalidUrl(request, "domain_not_right")
            TanxDebug.d(
                "TanxMonitorManager",
                "asyncSend",
                "domain not right, url: ${request.originUrl}"
            )
            return
        }
        // urlHash is set before this check, so isQueued can compare against entries queued
        // earlier.
        if (isDuplicate(hash, request)) {
            TanxTracker.trackDuplicated(request)
            TanxDebug.d(
                "TanxMonitorManager",
                "asyncSend",
                "url duplicated, url: ${request.urlHash}"
            )
            return
        }
        // Marks the URL as in flight during the HTTP call. A concurrent duplicate and retryNext
        // both see it.
        pendingMap[hash] = request
        val signedUrl = TanxUrl.replaceMacros(request.originUrl, request.params)
        request.handledUrl = signedUrl
        TanxTracker.trackRequest(request, domain, hash)
        val result = TanxHttpUtil.httpRequest(signedUrl)
        // Cleared before the result is examined, so a failed URL can be retried later.
        pendingMap.remove(hash)
        // Only code 200 counts as success. Any other code goes to addToRetryQueue, which sets
        // retryTimes from config on a first failure and keeps a retry's remaining count.
        if (result.code == 200) {
            successMap[hash] = request
            // Removes this record from the queue if it came from there as a retry. For a first
            // send this has no effect.
            retryQueue.remove(request)
            if (config.retryTimes >= 0) {
                syncToFile()
            }
            // Each success starts the next retry, which keeps the queue draining one entry at a
            // time.
            retryNext()
            TanxTracker.trackRequestSuccess(request, domain, hash)
            TanxDebug.d(
                "TanxMonitorManager",
                "asyncSend",
                "success, url: ${request.urlHash}, isRetry: ${request.isRetry}"
            )
        } else {
            // The queue holds this same object, so the response code and message set below also
            // appear in the queued entry.
            addToRetryQueue(hash, request)
            request.responseCode = result.code
            request.errorMessage = result.message
            TanxTracker.trackRequestFail(request, domain, hash)
            TanxDebug.d(
                "TanxMonitorManager",
                "asyncSend",
                "fail, url: ${request.urlHash}, isRetry: ${request.isRetry}"
            )
        }
    }

    private fun isDuplicate(key: String, model: TanxMonitorBase): Boolean {
        // With filtering off, the record is always sent, even if the same URL succeeded before or
        // is still pending.
        if (!model.duplicateFilterEnable) return false
        if (successMap.containsKey(key)) return true
        if (isQueued(key)) return true
        if (pendingMap.containsKey(key)) return true
        return false
    }

    /**
     * A linear scan over the retry queue, matching on urlHash.
     */
    private fun isQueued(key: String): Boolean {
        val iterator = retryQueue.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().urlHash == key) return true
        }
        return false
    }

    private fun addToRetryQueue(key: String, request: TanxMonitorRecord) {
        if (!config.enableRetry) return
        // A URL whose hash is already queued is not added twice.
        if (isQueued(key)) return
        if (!request.isRetry) request.retryTimes = config.retryTimes
        // The timestamp is reset on every failure, so the one-day window in retryNext counts from
        // the latest failure.
        request.currentDateMills = System.currentTimeMillis()
        retryQueue.addLast(request)
        // Persist the queue once at least five new entries have been added since the last sync
        if (retryQueue.size - lastQueueSize >= 5) {
            lastQueueSize = retryQueue.size
            syncToFile()
        }
    }

    private var lastQueueSize: Int = 0

    /**
     * When the network is back, the next retry entry is tried on the serial queue.
     */
    private class NetworkChangeListener : TanxEventListener {
        override fun onNetworkAvailable() {
            // Runs retryNext as a task on serialQueue, alongside sends and the cache load.
            serialQueue.execute { retryNext() }
        }
    }
}
