/*
 * Adds a helper AccessibilityView to the host activity when touch exploration is enabled, and
 * hands it a remote-control callback. The companion's init must run before the module is
 * constructed. It stores the activity and the callback, and it sets the flag that the constructor
 * checks before calling attachListener, which then calls addAccessibilityHelper.
 */
package com.bridavik.reactnativeaccessibility

import android.content.Context
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import com.facebook.react.ReactActivity
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class ReactNativeAccessibilityModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    init {
        mReactContext = reactContext
        // If init was never called, the flag stays false and nothing is attached, so the lateinit
        // activity and handler are never read.
        if (shouldApplyListener) {
            attachListener()
        }
    }

    override fun getName(): String {
        return NAME
    }

    private fun addAccessibilityHelper() {
        val accessibilityView = AccessibilityView(mReactContext.applicationContext)
        accessibilityView.setTVRemoteHandler(remoteHandler)
        // Adding and removing views must happen on the UI thread, and helperView is only touched
        // inside this block.
        activity.runOnUiThread {
            // A module created again replaces the helper view it added before.
            (helperView?.parent as? ViewGroup)?.removeView(helperView)
            helperView = accessibilityView
            // The arguments are width, height, window type, flags and format: on devices with the
            // Fire TV feature the view is 1x1, elsewhere it is 300x300.
            activity.addContentView(accessibilityView, WindowManager.LayoutParams(if (isFireTV()) 1 else 300, if (isFireTV()) 1 else 300, WindowManager.LayoutParams.TYPE_APPLICATION, 0, 0))
        }
    }

    private fun isFireTV(): Boolean {
        return mReactContext.packageManager.hasSystemFeature("amazon.hardware.fire_tv")
    }

    private fun attachListener() {
        val manager = mReactContext.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?
        if (manager != null && manager.isTouchExplorationEnabled) {
            addAccessibilityHelper()
        }
    }

    companion object {
        const val NAME = "ReactNativeAccessibility"
        private var shouldApplyListener = false
        /**
         * Kept in the companion so it outlives a single module instance and can be removed when a
         * later module adds its own view.
         */
        private var helperView: AccessibilityView? = null
        private lateinit var mReactContext: ReactApplicationContext
        private lateinit var remoteHandler: () -> Any
        private lateinit var activity: ReactActivity

        fun init(cb: () -> Any, activity: ReactActivity) {
            this.shouldApplyListener = true
            this.activity = activity
            this.remoteHandler = cb
        }
    }
}
