package com.valsafen.android.api

import android.content.Context
import android.widget.FrameLayout
import com.valsafen.android.api.player.Player
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.player.PlayerImpl

/**
 * The view that holds the SDK's player, made with the player's configuration.
 */
class ValsaFenView(context: Context, config: ValsaFenConfig) : FrameLayout(context) {

    init {
        AppContextHelper.getSingleTon().context = context.applicationContext
    }

    val player: Player = PlayerImpl(config)
}
