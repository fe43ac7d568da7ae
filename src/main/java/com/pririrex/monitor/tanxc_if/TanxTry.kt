/*
 * Empty class; its companion object is the receiver for addListener.
 */
package com.pririrex.monitor.tanxc_if

class TanxTry {
    companion object
}
