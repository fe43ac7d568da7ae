package com.pririrex.monitor.model

/**
 * What a tracker event reads from a model: its type, its ut arguments and its ut monitor type.
 */
interface tanxc_if {
    fun tanxc_byte(): TanxMonitorType

    fun tanxc_long(): MutableMap<String, String>

    fun tanxc_case(): String?
}
