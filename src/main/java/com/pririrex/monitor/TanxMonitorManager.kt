package com.pririrex.monitor

import com.pririrex.monitor.model.MonitorConfig
import com.pririrex.monitor.model.MonitorModel
import com.pririrex.monitor.model.MonitorRequest
import com.pririrex.monitor.model.TanxMonitorType
import com.pririrex.monitor.tanxc_if.MonitorLogger
import com.pririrex.monitor.tanxc_if.MonitorReporter
import com.pririrex.monitor.tanxc_if.NetworkObserver
import com.pririrex.monitor.tanxc_if.RetryCodec
import com.pririrex.monitor.tanxc_if.SharedPrefs
import com.pririrex.monitor.tanxc_if.UrlProcessor
import com.pririrex.monitor.tanxc_if.UrlSender
import com.pririrex.monitor.thread.ContainerType
import com.pririrex.monitor.thread.TaskQueue
import com.pririrex.monitor.thread.TaskQueueFactory

/**
 * Process-wide singleton. Its maps and deque are plain, unsynchronized collections, and the entry
 * points below only post work to serialQueue.
 */
object TanxMonitorManager {
    private const val SP_KEY_RETRY_CACHE = "tanx_monitor_retry_cache"
    private lateinit var config: MonitorConfig
    private val successMap: MutableMap<String, MonitorRequest> = mutableMapOf()
    private val pendingMap: MutableMap<String, MonitorRequest> = mutableMapOf()
    private val retryQueue: ArrayDeque<MonitorRequest> = ArrayDeque()
    private var serialQueue: TaskQueue = TaskQueueFactory().create()
    private var mainQueue: TaskQueue = TaskQueueFactory().create()
    private var pendingRetry: MonitorRequest? = null
    private var initialized = false
    fun interact(model: MonitorModel) {
        model.type = TanxMonitorType.INTERACT
        dispatch(model)
    }

    fun click(model: MonitorModel) {
        model.type = TanxMonitorType.CLICK
        dispatch(model)
    }

    /**
     * 初始化
     */
    fun initialize(config: MonitorConfig) {
        // A second call is ignored, so the first config stays in effect.
        if (initialized) return
        this.serialQueue.configure("AdMonitorManager", ContainerType.KSerial, 2)
        this.mainQueue.configure("AdMonitorManagerMain", ContainerType.KMain, 1)
        this.config = config
        // Runs after config is assigned because readFromFile reads config.enableOffline, and a
        // lateinit read before assignment throws.
        readFromFile()
        NetworkObserver.register(NetworkChangeListener())
        initialized = true
    }

    private fun dispatch(model: MonitorModel) {
        try {
            // Only an exception thrown by execute itself is reported here. Failures inside
            // handleModel are not caught at this level.
            serialQueue.execute { handleModel(model) }
        } catch (e: Exception) {
            MonitorReporter.reportError(model, e.stackTraceToString())
        }
    }

    private fun handleModel(model: MonitorModel) {
        if (model.urls.isEmpty()) {
            MonitorReporter.reportError(model, "urls is empty")
            return
        }
        MonitorReporter.reportStart(model)
        // Each URL becomes its own request with the model's fields assigned, so one model can
        // produce several sends.
        model.urls.forEach {
            MonitorRequest(url = it).also { req ->
                req.adId = model.adId
                req.pageId = model.pageId
                req.params = model.params
                req.retryTimes = model.retryTimes
                req.deduplicate = model.deduplicate
                req.duration = model.duration
                req.reportFlag = model.reportFlag
                req.tag = model.tag
                sendRequest(req)
            }
        }
    }

    private fun readFromFile() {
        if (!config.enableOffline) {
            MonitorLogger.log("TanxMonitorManager", "readFromFile", "enableOffline is false")
            return
        }
        serialQueue.execute {
            loadRetryCache()
        }
    }

    private fun loadRetryCache() {
        val content = SharedPrefs.getString(SP_KEY_RETRY_CACHE)
        // Nothing is decoded when no cache is stored. Decoded entries are appended after anything
        // already queued.
        if (content.isNotEmpty()) {
            val requests = RetryCodec.decode(content)
            requests.forEach {
                retryQueue.addLast(it)
            }
        }
    }

    private fun syncToFile() {
        if (!config.enableOffline) {
            MonitorLogger.log("TanxMonitorManager", "syncToFile", "enableOffline is false")
            return
        }
        serialQueue.execute {
            saveRetryCache()
        }
    }

    private fun saveRetryCache() {
        // The whole queue is encoded and written as one string under SP_KEY_RETRY_CACHE, replacing
        // the earlier content.
        val items = ArrayList<MonitorRequest>()
        val iterator = retryQueue.iterator()
        while (iterator.hasNext()) {
            items.add(iterator.next())
        }
        val content = RetryCodec.encode(items)
        MonitorLogger.log("TanxMonitorManager", "syncToFile", "try to write to file")
        SharedPrefs.putString(SP_KEY_RETRY_CACHE, content)
    }

    private fun retryNext() {
        if (!config.enableRetry) return
        if (retryQueue.isEmpty()) return
        // Only one retry is in flight at a time. If the last retried key is still in pendingMap,
        // this returns without taking another entry.
        if (pendingRetry?.let { pendingMap.containsKey(it.key) } == true) return
        // The entry is taken off the queue before the checks, so an expired or exhausted entry is
        // dropped and the cache is rewritten.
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
        // The count is decremented before sending. For example, an entry with 3 is sent with 2
        // left.
        request.retryTimes -= 1
        request.isRetry = true
        MonitorLogger.log("TanxMonitorManager", "doRetryTask", "retryTimes: ${request.retryTimes}, url: ${request.key}")
        serialQueue.execute { sendRequest(request) }
    }

    private fun isWithinOneDay(request: MonitorRequest): Boolean {
        val now = System.currentTimeMillis()
        val delta = request.timestamp - now
        // 86400000 ms is 24 hours.
        return delta < 86400000L
    }

    fun expose(model: MonitorModel) {
        model.type = TanxMonitorType.EXPOSE
        dispatch(model)
    }

    private fun sendRequest(request: MonitorRequest) {
        val hash = UrlSender.hash(request.url)
        if (request.url.isEmpty() || hash.isEmpty()) {
            MonitorReporter.reportDropped(request, "url_is_empty_or_hash_error")
            MonitorLogger.log(
                "TanxMonitorManager",
                "asyncSend",
                "url is empty or hash error, url: ${request.url}, hash: $hash"
            )
            return
        }
        // The URL hash becomes the key used by successMap, pendingMap and the retry queue.
        request.key = hash
        val domain = UrlProcessor.domain(request.url)
        if (domain.isEmpty()) {
            MonitorReporter.reportDropped(request, "domain_not_right")
            MonitorLogger.log(
                "TanxMonitorManager",
                "asyncSend",
                "domain not right, url: ${request.url}"
            )
            return
        }
        if (isDuplicate(hash, request)) {
            MonitorReporter.reportDuplicate(request)
            MonitorLogger.log(
                "TanxMonitorManager",
                "asyncSend",
                "url duplicated, url: ${request.key}"
            )
            return
        }
        // Marks the request as in flight for isDuplicate and retryNext until the send returns.
        pendingMap[hash] = request
        val signedUrl = UrlProcessor.sign(request.url, request.params)
        request.signedUrl = signedUrl
        MonitorReporter.reportStart(request, domain, hash)
        val result = UrlSender.send(signedUrl)
        pendingMap.remove(hash)
        // Only code 200 counts as success. Any other code goes to addToRetryQueue, which resets
        // retryTimes from config.
        if (result.code == 200) {
            successMap[hash] = request
            retryQueue.remove(request)
            if (config.retryTimes >= 0) {
                syncToFile()
            }
            // Retries advance here, after each successful send.
            retryNext()
            MonitorReporter.reportSuccess(request, domain, hash)
            MonitorLogger.log(
                "TanxMonitorManager",
                "asyncSend",
                "success, url: ${request.key}, isRetry: ${request.isRetry}"
            )
        } else {
            addToRetryQueue(hash, request)
            request.responseCode = result.code
            request.errorMessage = result.message
            MonitorReporter.reportFailure(request, domain, hash)
            MonitorLogger.log(
                "TanxMonitorManager",
                "asyncSend",
                "fail, url: ${request.key}, isRetry: ${request.isRetry}"
            )
        }
    }

    /**
     * Checks apply only when deduplicate is set. successMap entries are never removed in this
     * object, so a key that succeeded once stays a duplicate.
     */
    private fun isDuplicate(key: String, model: MonitorModel): Boolean {
        if (!model.deduplicate) return false
        if (successMap.containsKey(key)) return true
        if (isQueued(key)) return true
        if (pendingMap.containsKey(key)) return true
        return false
    }

    private fun isQueued(key: String): Boolean {
        val iterator = retryQueue.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().key == key) return true
        }
        return false
    }

    private fun addToRetryQueue(key: String, request: MonitorRequest) {
        if (!config.enableRetry) return
        // At most one queued entry per key.
        if (isQueued(key)) return
        request.retryTimes = config.retryTimes
        request.timestamp = System.currentTimeMillis()
        retryQueue.addLast(request)
        // Persist the queue once at least five new entries have been added since the last sync
        if (retryQueue.size - lastQueueSize >= 5) {
            // The threshold is measured from the size at the last sync made here. For example,
            // with lastQueueSize 5 and the queue shrunk to 2, it must grow back to 10.
            lastQueueSize = retryQueue.size
            syncToFile()
        }
    }

    private var lastQueueSize: Int = 0
}
