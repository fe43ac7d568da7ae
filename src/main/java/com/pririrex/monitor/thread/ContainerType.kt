/*
 * Maps integers or names to container kinds, defaulting to KSerial on unknown input.
 */
package com.pririrex.monitor.thread

enum class ContainerType(val value: Int) {
    KSerial(0),
    KParallel(1),
    KMain(2),
    KGlobal(3);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): ContainerType {
            return ContainerType.values().find { it.value == value }
                ?: KSerial
        }

        @JvmStatic
        fun fromString(name: String): ContainerType {
            return try {
                // valueOf is case-sensitive, so "kserial" also lands on KSerial via the catch.
                ContainerType.valueOf(name)
            } catch (e: Exception) {
                KSerial
            }
        }
    }
}
