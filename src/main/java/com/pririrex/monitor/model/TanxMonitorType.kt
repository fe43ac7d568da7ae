/*
 * Report kinds, with lenient lookups that fall back to EXPOSE instead of failing.
 */
package com.pririrex.monitor.model

enum class TanxMonitorType {
    CLICK,
    EXPOSE,
    INTERACT;

    companion object {
        @JvmStatic
        fun fromOrdinal(ordinal: Int): TanxMonitorType {
            val values = TanxMonitorType.values()
            // The order of the constants is the mapping: 0 gives CLICK, 2 gives INTERACT, and -1
            // or 3 give EXPOSE.
            return if (ordinal in values.indices) {
                values[ordinal]
            } else {
                EXPOSE
            }
        }

        @JvmStatic
        fun fromString(value: String): TanxMonitorType {
            try {
                // valueOf is case-sensitive, so "click" falls to the catch and yields EXPOSE.
                return TanxMonitorType.valueOf(value)
            } catch (e: Exception) {
                return EXPOSE
            }
        }
    }
}
