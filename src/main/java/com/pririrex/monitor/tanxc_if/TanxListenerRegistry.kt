package com.pririrex.monitor.tanxc_if

class TanxListenerRegistry {
    companion object {
        /**
         * Runs once on the companion's first use, before any register call.
         */
        init {
            TanxEventRegistry.register(TanxSdkConfig.DEFAULT, object : TanxEventListener {})
        }

        private val registered = mutableListOf<TanxEventListener>()

        fun register(listener: TanxEventListener) {
            registered.add(listener)
        }
    }
}
