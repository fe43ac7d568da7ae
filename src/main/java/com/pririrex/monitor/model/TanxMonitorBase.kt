/*
 * Holds the settings of one monitor report (target URLs, nameSpace, pid, type and dynamic ut
 * arguments) and exposes them through TanxTrackable. trackArgs returns the map that buildArgs
 * builds from nameSpace, pid and utArgs.
 */
package com.pririrex.monitor.model

/**
 * @property urls 上报链接
 * @property nameSpace 监测域
 * @property pid 广告位id
 */
open class TanxMonitorBase(urls: List<String>, nameSpace: String, pid: String) : TanxTrackable {
    var hashKey: String? = null

    open var urls: List<String> = urls

    open var nameSpace: String = nameSpace

    open var pid: String = pid

    var config: MonitorConfig? = null

    var retryCount: Int? = null

    var duplicateFilterEnable: Boolean = false
    var duplicateKey: String? = null
    var utArgs = mutableMapOf<String, String>() // ut动态参数

    var params: Map<String, String> = emptyMap()

    var monitorType: TanxMonitorType = TanxMonitorType.EXPOSE

    var duration: Long = 0
    var reportFlag: Boolean = false
    var tag: String? = null

    /**
     * The no-arg form leaves urls empty and sets nameSpace and pid to empty strings, for objects
     * whose fields are filled in afterwards.
     */
    constructor() : this(emptyList(), "", "")

    /**
     * 构建ut参数
     */
    fun buildArgs(): MutableMap<String, String> {
        // Each call builds a new map, so callers may change it without touching utArgs. utArgs go
        // in last and win, so utArgs pid=7 over pid=3 gives pid=7.
        return mutableMapOf<String, String>().also {
            it["nameSpace"] = nameSpace
            it["pid"] = pid
            it.putAll(utArgs)
        }
    }

    override fun trackType(): TanxMonitorType = monitorType

    override fun trackArgs(): MutableMap<String, String> = buildArgs()

    override fun utMonitorType(): String? = tag

}
