/*
 * Builds the list of React packages an app registers, including RnTolkaplayerPackage, which
 * supplies PlayerModule and the player view. Either constructor stores the optional
 * MainPackageConfig, which getPackages hands to MainReactPackage. The host or the application is
 * kept alongside it, and the other is left null.
 */
package com.soldalia.elrebex_sdk

import android.app.Application
import android.content.Context
import android.content.res.Resources
import com.alrono.RecommendationsPackage
import com.bridavik.platform.PlatformPackage
import com.bridavik.reactnativeaccessibility.ReactNativeAccessibilityPackage
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainPackageConfig
import com.facebook.react.shell.MainReactPackage

/**
 * Packages to register with React Native: the core package plus the app's packages.
 */
class PackageList {
    private var reactNativeHost: ReactNativeHost? = null
    private var application: Application? = null
    private var mConfig: MainPackageConfig? = null

    @JvmOverloads
    constructor(reactNativeHost: ReactNativeHost?, config: MainPackageConfig? = null) {
        this.reactNativeHost = reactNativeHost
        this.mConfig = config
        this.application = null
    }

    @JvmOverloads
    constructor(application: Application?, config: MainPackageConfig? = null) {
        reactNativeHost = null
        this.application = application
        this.mConfig = config
    }

    /**
     * resources and getApplicationContext need the application constructor. After the host
     * constructor, application is null and the !! throws NullPointerException.
     */
    private val resources: Resources get() = getApplication()!!.resources
    private fun getApplication():Application? {
        return application
    }

    private fun getApplicationContext(): Context = getApplication()!!.applicationContext

    /**
     * Each call creates new package instances. Nothing is shared with lists returned earlier, so
     * each RnTolkaplayerPackage builds its own PlayerModule.
     */
    fun getPackages(): ArrayList<ReactPackage> {
        return arrayListOf(
            MainReactPackage(mConfig),
            RnTolkaplayerPackage(),
            RecommendationsPackage(),
            PlatformPackage(),
            ReactNativeAccessibilityPackage(),
        )
    }

}
