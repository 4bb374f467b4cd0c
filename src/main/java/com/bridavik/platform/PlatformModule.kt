/*
 * Exposes two device checks to React Native JavaScript, and each one answers through a promise.
 * The checks live in the companion object as synchronous functions, so native code can call them
 * directly without a promise. isTabletSync calls isVRSync first, so a device that looks like VR is
 * never reported as a tablet. VR detection combines system feature flags with two
 * installed-package lookups.
 */
package com.bridavik.platform

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class PlatformModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    fun isTablet(promise: Promise) {
        promise.resolve(isTabletSync(reactApplicationContext))
    }

    @ReactMethod
    fun isVR(promise: Promise) {
        promise.resolve(isVRSync(reactApplicationContext))
    }

    companion object {
        /**
         * getName returns NAME, and JavaScript uses it as the key to find this module among React
         * Native's native modules.
         */
        const val NAME = "SXPlatform"

        private fun isOculusPresent(context: Context): Boolean {
            val pm = context.packageManager
            return try {
                // getPackageInfo throws NameNotFoundException when no package with that name is
                // installed, so reaching the next line means the package is present. The returned
                // info is discarded.
                pm.getPackageInfo("com.oculus.presence", PackageManager.GET_META_DATA)
                true
            } catch (_: PackageManager.NameNotFoundException) {
                false
            }
        }

        /**
         * The feature checks run first. Because || short-circuits, the two package lookups below
         * only run when no feature flag matched.
         */
        fun isVRSync(context: Context): Boolean {
            val pm = context.packageManager

            fun hasFeature(feature: String): Boolean =
                pm.hasSystemFeature(feature)

            fun isVrCoreInstalled(context: Context): Boolean {
                val pm = context.packageManager
                return try {
                    pm.getPackageInfo("com.google.vr.vrcore", PackageManager.GET_META_DATA)
                    true
                } catch (_: PackageManager.NameNotFoundException) {
                    false
                }
            }
            // SDK_INT > O means API 27 and up. Only there is the headtracking feature string also
            // accepted; older releases check just the two platform VR mode features.
            val hasVRMode = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                hasFeature(PackageManager.FEATURE_VR_MODE) ||
                        hasFeature(PackageManager.FEATURE_VR_MODE_HIGH_PERFORMANCE) ||
                        hasFeature("android.hardware.vr.headtracking")
            } else {
                hasFeature(PackageManager.FEATURE_VR_MODE) ||
                        hasFeature(PackageManager.FEATURE_VR_MODE_HIGH_PERFORMANCE)
            }

            // Consider VR if any indicator present
            return hasVRMode || isVrCoreInstalled(context) || isOculusPresent(context)

        }

        /**
         * VR is checked first, so a headset gives false even when its screen configuration would
         * pass the size test below.
         */
        fun isTabletSync(context: Context): Boolean {
            val vr = isVRSync(context)
            if (vr) return false

            val config = context.resources.configuration
            // screenLayout packs several fields into one int, and the mask keeps only the size
            // bucket. The >= LARGE test accepts both LARGE and XLARGE, so NORMAL and SMALL screens
            // give false.
            val layoutSize = config.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
            return layoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }
    }
}
