/*
 * Bridges the player SDK to JavaScript as the native module PlayerModule. scan creates a
 * PlayerProxy and registers this module as its ProxyListener. Connection messages then return
 * through onConnecting, onConnectionFail and onReady as EventFromAndroid events, and the channel
 * list returns as Gson JSON in a ChannelFetchListEvent. The view reads the proxy's cached channels
 * and SDK proxy through getChannelList and getProxy. setChannel turns a JavaScript map into a
 * SurfacePlayerChannel for the registered DataListener.
 */
package com.soldalia.elrebex_sdk

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import com.elrebex.elrebexSurfacePlayerSdk.ISurfacePlayerProxy
import com.elrebex.elrebexSurfacePlayerSdk.model.SurfacePlayerChannel

class PlayerModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(),ProxyListener {

    var context: ReactApplicationContext = context
    var proxyListener:ProxyListener? = null
    var dataListener:DataListener? = null
    override fun getName(): String {
        return "PlayerModule"
    }
    private var playerProxy : PlayerProxy?=null

    @ReactMethod
    fun sendDataToReactNative(data: String) {
        val params = Arguments.createMap()
        params.putString("data", data)
        sendEvent(context, "EventFromAndroid", params)
    }

    @ReactMethod
    fun sendChannelList(data: String) {
        val params = Arguments.createMap()
        params.putString("data", data)
        sendEvent(context, "ChannelFetchListEvent", params)
    }

    /**
     * Events go out through the device event emitter, so JavaScript subscribes by event name and
     * gets the map as payload.
     */
    private fun sendEvent(reactContext: ReactApplicationContext, eventName: String, params: WritableMap) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }


    @ReactMethod
    fun scan(debug: Boolean) {
        Log.e("TAG", "Scan Tag")
        // Each call replaces the previous proxy, and with it the cached channel list that
        // getChannelList returns. debug selects the fixed direct scan in PlayerProxy.
        playerProxy = PlayerProxy(context, debug)
        playerProxy?.scan(this)
    }

    override fun onConnecting(msg: String) {
        sendDataToReactNative(msg)
    }

    override fun onConnectionFail(msg: String) {
        sendDataToReactNative(msg)
    }

    override fun onReady(msg: String) {
        sendDataToReactNative(msg)
    }

    override fun onChannelListReady(list: List<SurfacePlayerChannel?>) {
        sendChannelList(Gson().toJson(list))
    }

    @ReactMethod
    fun addListener(eventName: String) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    @ReactMethod
    fun removeListeners(count: Int?) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    fun getChannelList(): List<SurfacePlayerChannel?> {
        // Before scan has run there is no proxy, so an empty list is returned.
        return playerProxy?.mChannelList ?: listOf()
    }
    fun getProxy(): ISurfacePlayerProxy? {
        return playerProxy?.mProxy
    }

    @ReactMethod
    fun setChannel(map: ReadableMap?) {
        // A null map is ignored, and no channel change is sent.
        if (map == null) return
        val channel = SurfacePlayerChannel(
            map.getInt("svcId"),
            map.getInt("freq"),
            map.getInt("tunerType"),
            map.getInt("majorNum"),
            map.getInt("minorNum"),
            map.getString("name"))
        // If no view exists yet, the channel is dropped.
        dataListener?.onChannelChanged(channel)
    }
}
