/*
 * Converts TanxMonitorRecord lists to and from a fastjson array for local storage. toJson writes a
 * fixed set of fields and fromJson rebuilds records from the same keys.
 */
package com.pririrex.monitor.tanxc_if

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.pririrex.monitor.model.TanxMonitorRecord
import com.pririrex.monitor.model.TanxMonitorType

object TanxMonitorJson {
    fun toJson(models: List<TanxMonitorRecord>): String {
        val array = JSONArray()
        models.forEach {
            val map = JSONObject()
            map["originUrl"] = it.originUrl
            map["nameSpace"] = it.nameSpace
            map["pid"] = it.pid
            map["retryTimes"] = it.retryTimes
            map["isRetry"] = it.isRetry
            map["currentDateMills"] = it.currentDateMills
            map["handledUrl"] = it.handledUrl
            map["urlHash"] = it.urlHash
            map["duplicateFilterEnable"] = it.duplicateFilterEnable
            // The type is stored by name, which fromJson maps back through fromString.
            map["monitorType"] = it.monitorType.name
            val json = JSONObject()
            // Copied into a nested object so the ut arguments survive as key-value pairs.
            it.utArgs.forEach { (key, value) -> json.put(key, value) }
            map["utArgs"] = json
            array.add(map)
        }
        return array.toJSONString()
    }

    fun fromJson(string: String): List<TanxMonitorRecord> {
        // Nothing here catches a parse failure, so malformed input reaches the caller.
        val array: JSONArray = JSON.parseArray(string)
        val models = mutableListOf<TanxMonitorRecord>()
        for (i in 0 until array.size) {
            val json = array.getJSONObject(i)
            val record = TanxMonitorRecord()
            // Missing keys read as empty strings, 0 or false. Fields that toJson never writes,
            // such as tag, duration and responseCode, stay at their defaults.
            record.originUrl = json.getString("originUrl") ?: ""
            record.nameSpace = json.getString("nameSpace") ?: ""
            record.pid = json.getString("pid") ?: ""
            record.retryTimes = json.getIntValue("retryTimes")
            record.isRetry = json.getBooleanValue("isRetry")
            record.currentDateMills = json.getLongValue("currentDateMills")
            record.handledUrl = json.getString("handledUrl") ?: ""
            record.urlHash = json.getString("urlHash") ?: ""
            record.duplicateFilterEnable = json.getBooleanValue("duplicateFilterEnable")
            try {
                val string = json.getString("monitorType")
                // A stored name is matched by fromString, so an unknown one such as "VIEW" becomes
                // EXPOSE, and a missing field keeps the default EXPOSE.
                if (string != null) {
                    record.monitorType = TanxMonitorType.fromString(string)
                }
            } catch (e: Exception) {
                // Reached only if reading the field as a string throws, and an unreadable value
                // still ends as EXPOSE.
                try {
                    val ordinal = json.getIntValue("monitorType")
                    record.monitorType = TanxMonitorType.fromOrdinal(ordinal)
                } catch (e: Exception) {
                    record.monitorType = TanxMonitorType.EXPOSE
                }
            }
            val utJson = json.getJSONObject("utArgs")
            // Each value is read back as a string, and without a utArgs object the map stays
            // empty.
            utJson?.keys?.forEach { key ->
                record.utArgs[key] = utJson.getString(key)
            }
            models.add(record)
        }
        return models
    }
}
