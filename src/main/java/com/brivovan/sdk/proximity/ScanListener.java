/*
 * Callbacks made when a scan of one type starts or stops.
 */
package com.brivovan.sdk.proximity;

interface ScanListener {
    void onScanStarted(NAScanType type);
    void onScanStopped(NAScanType type);
}
