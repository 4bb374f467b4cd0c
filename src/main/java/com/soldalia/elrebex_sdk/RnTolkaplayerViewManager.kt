/*
 * Exposes ElrebexPlayerView to JavaScript as RnTolkaplayerView. Each view gets the shared
 * PlayerModule, so every new view becomes the module's data listener.
 */
package com.soldalia.elrebex_sdk

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

class RnTolkaplayerViewManager(val playerModule:PlayerModule) : SimpleViewManager<ElrebexPlayerView>() {

    override fun getName(): String {
        return "RnTolkaplayerView"
    }

    override fun createViewInstance(reactContext: ThemedReactContext): ElrebexPlayerView {
        return ElrebexPlayerView(reactContext,playerModule)
    }
}
