/*
 * There are no default methods, so an implementer must supply all seven.
 */
package com.kwad.sdk.api;

/**
 * Plain stand-in for the ad SDK's app download state listener.
 */
public interface KsApkDownloadListener {
    void onIdle();

    void onDownloadStarted();

    void onProgressUpdate(int progress);

    void onPaused(int progress);

    void onDownloadFinished();

    void onInstalled();

    void onDownloadFailed();
}
