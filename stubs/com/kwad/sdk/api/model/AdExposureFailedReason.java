/*
 * The fields start as 0 and null.
 */
package com.kwad.sdk.api.model;

/**
 * Plain stand-in for the ad SDK's bid loss reason: the winning price and who won.
 */
public class AdExposureFailedReason {
    public int winEcpm;
    public String adnName;
}
