/*
 * trackArgs returns a mutable map, and utMonitorType may return null.
 */
package com.pririrex.monitor.model

/**
 * What a tracker event reads from a model: its type, its ut arguments and its ut monitor type.
 */
interface TanxTrackable {
    fun trackType(): TanxMonitorType

    fun trackArgs(): MutableMap<String, String>

    fun utMonitorType(): String?
}
