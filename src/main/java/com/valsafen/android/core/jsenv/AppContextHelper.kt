package com.valsafen.android.core.jsenv

import android.content.Context

/**
 * Holds the application context for the SDK's parts that are not given one.
 */
class AppContextHelper private constructor() {

    lateinit var context: Context

    companion object {
        private val singleTon = AppContextHelper()

        @JvmStatic
        fun getSingleTon(): AppContextHelper = singleTon
    }
}
