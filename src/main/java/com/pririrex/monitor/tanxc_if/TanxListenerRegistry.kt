package com.pririrex.monitor.tanxc_if

class TanxListenerRegistry {
    companion object {
        /**
         * Runs once on the companion's first use, before any register call.
         */
        init {
            TanxEventRegistry.register(TanxSdkConfig.DEFAULT, object : TanxEventListener {
                // Reads registered only when a change arrives, after the companion is set up.
                override fun onNetworkAvailable() {
                    registered.forEach { it.onNetworkAvailable() }
                }
            })
        }

        private val registered = mutableListOf<TanxEventListener>()

        fun register(listener: TanxEventListener) {
            registered.add(listener)
        }
    }
}
