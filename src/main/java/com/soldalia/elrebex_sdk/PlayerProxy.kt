/*
 * Wraps the SDK's SurfacePlayerProxy to connect to the provider service and deliver a channel list
 * to one ProxyListener. Construction only creates the SDK proxy and installs listeners; scan must
 * be called to set the listener and connect. When onReady fires, getChannelListOrScan serves the
 * cached list or fills it. Debug mode uses a fixed direct scan; otherwise a full scan reports
 * through its listener. Scan results, scan errors and RemoteException all end in
 * onChannelListReady, which receives mChannelList itself, not a copy.
 */
package com.soldalia.elrebex_sdk

import android.os.RemoteException
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.elrebex.elrebexSurfacePlayerSdk.ISurfacePlayerProxy
import com.elrebex.elrebexSurfacePlayerSdk.SurfaceConnectionStateListener
import com.elrebex.elrebexSurfacePlayerSdk.SurfacePlayStateListener
import com.elrebex.elrebexSurfacePlayerSdk.SurfacePlayerProxy
import com.elrebex.elrebexSurfacePlayerSdk.SurfacePlayerSdkContractV2
import com.elrebex.elrebexSurfacePlayerSdk.SurfaceScanListener
import com.elrebex.elrebexSurfacePlayerSdk.model.SurfacePlayerChannel

class PlayerProxy (
    val context: ReactApplicationContext,
    val debug: Boolean
    )  {

    private val TAG = "PlayerProxy"
    /**
     * Set by scan before connecting, so the connection callbacks find it in place.
     */
    var proxyListener: ProxyListener? = null
    var mProxy: ISurfacePlayerProxy? = null
    /**
     * Cache read by PlayerModule.getChannelList. It is filled only while empty, so a later onReady
     * reuses it instead of scanning again.
     */
    var mChannelList: ArrayList<SurfacePlayerChannel?> = ArrayList()

    init {
        // Listeners are installed at construction so they exist before scan calls connectService.
        initProxy()
    }

    private fun initProxy() {
        Log.e(TAG, "initProxy")
        mProxy = SurfacePlayerProxy()
        // Only onReady moves on to the channel list. Connecting and failure messages are just
        // forwarded with a prefix.
        mProxy!!.setConnectionStatusListener(object : SurfaceConnectionStateListener {
            /**Connecting to provider service.*/
            override fun onConnecting(msg: String) {
                Log.e(TAG, "onConnecting: $msg")
                proxyListener?.onConnecting("onConnecting: $msg")
            }

            /**Connecting to provider service failed.*/
            override fun onConnectionFail(msg: String) {
                Log.e(TAG, "onConnectionFail: $msg")
                proxyListener?.onConnectionFail("onConnectionFail: $msg")
            }

            /**Connected to provider service.*/
            override fun onReady() {
                Log.e(TAG, "onReady: ")
                Log.e(TAG, "localSdkVersion: " + mProxy?.getLocalSdkVersion())
                Log.e(TAG, "localSdkVersion: " + mProxy?.getRemoteSdkVersion())
                proxyListener?.onReady("onReady: ")
                // Runs on each onReady, so a reconnect re-sends the cached list rather than
                // rescanning.
                getChannelListOrScan()
            }

        })

        // Playback events are only logged and never reach the listener.
        mProxy?.setPlayStateListener(object : SurfacePlayStateListener {
            override fun onPlaybackReady() {
                Log.d(TAG, "onPlaybackReady: ")
            }

            override fun onPlaybackError(msg: String) {
                Log.d(TAG, "onPlaybackError: $msg")
            }

            override fun onPlaybackEnd() {
                Log.d(TAG, "onPlaybackEnd: ")
            }

            override fun onDrmError(msg: String) {
                Log.d(TAG, "onDrmError: $msg")
            }

            override fun onProcessing(msg: String) {
                Log.d(TAG, "onProcessing: $msg")
            }
        })
    }

    fun scan(proxyListener:ProxyListener){
        this.proxyListener = proxyListener
        // Uses the application context for the service connection; results arrive later through
        // the connection listener.
        mProxy?.connectService(context.applicationContext)
    }

    private fun getChannelListOrScan() {
        try {
            if (debug) {
                if (mChannelList.isEmpty()) {
                    // This scan returns its channels directly, with fixed arguments, so the list
                    // can be reported right after.
                    mChannelList.addAll(mProxy!!.scan(575000, 6000, 6))
                    Log.d(TAG, "scan: $mChannelList")
                }
                // In debug mode the list is reported even when the scan found nothing.
                proxyListener?.onChannelListReady(mChannelList)
            } else {
                if (mChannelList.isEmpty()) {
                    // Nothing is sent here; onScanFinish or onScanError sends the list.
                    scanAllChannels()
                } else {
                    proxyListener?.onChannelListReady(mChannelList)
                }
            }
        } catch (e: RemoteException) {
            Log.d(TAG, "getChannelList: error:" + e.message)
            // On RemoteException the cache is cleared and the empty list is sent.
            mChannelList.clear()
            proxyListener?.onChannelListReady(mChannelList)
        }
    }

    private fun scanAllChannels() {
        try {
            mProxy!!.fullScan(object : SurfaceScanListener {
                override fun onScanProgress(
                    channels: List<SurfacePlayerChannel>,
                    tunerType: Int,
                    totalCount: Int,
                    currentCount: Int,
                    step: Int
                ) {
                    // Progress is only logged; channels passed here are not added to the cache.
                    val tunerSystemName: String =
                        SurfacePlayerSdkContractV2.TunerType.getTunerSystemName(tunerType)
                    Log.d(TAG,
                        "onScanProgress: " + tunerSystemName + ":" +
                                totalCount + "(" + currentCount + "/" + step + ")"
                    )
                    Log.d(TAG, "channels: $channels")
                }

                override fun onScanFinish(channels: List<SurfacePlayerChannel?>) {
                    Log.d(TAG, "onScanFinish: $channels")
                    // Appends to the cache. scanAllChannels runs only when the cache is empty, so
                    // the result is the scan's own list.
                    mChannelList.addAll(channels)
                    proxyListener?.onChannelListReady(mChannelList)
                }

                override fun onScanError(msg: String) {
                    Log.d(TAG, "onScanError: $msg")
                    // A scan error drops any partial result, so the listener gets an empty list.
                    mChannelList.clear()
                    proxyListener?.onChannelListReady(mChannelList)
                }
            })
        } catch (e: RemoteException) {
            // A RemoteException from starting the scan is handled like a scan error.
            Log.d(TAG, "scanAllChannels: error=" + e.message)
            mChannelList.clear()
            proxyListener?.onChannelListReady(mChannelList)
        }
    }
}
