/*
 * Registers PlayerModule and the player view manager with React Native, and gives both the same
 * module instance.
 */
package com.soldalia.elrebex_sdk

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class RnTolkaplayerPackage : ReactPackage {

    private  lateinit var playerModule: PlayerModule

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        playerModule = PlayerModule(reactContext)
        return listOf(playerModule)
    }

    /**
     * createNativeModules must run first. Until then the lateinit playerModule is unset, and
     * reading it throws.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return listOf(
            RnTolkaplayerViewManager(playerModule)
        )
    }
}
