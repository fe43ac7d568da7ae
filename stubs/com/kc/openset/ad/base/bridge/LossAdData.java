package com.kc.openset.ad.base.bridge;

/**
 * Plain stand-in for the host's data on the bids that lost to this adapter; the adapter reads none of it.
 */
public class LossAdData {
}
