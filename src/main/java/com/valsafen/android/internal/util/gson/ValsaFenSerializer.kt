package com.valsafen.android.internal.util.gson

import com.google.gson.Gson

internal object ValsaFenSerializer {

    private val gson = Gson()

    fun toJson(value: Any): String = gson.toJson(value)
}
