/*
 * Exposes the grid cells of AccessibilityView as virtual accessibility nodes with silent labels,
 * and turns focus moves and actions on them into TV-remote style input. When the framework builds
 * an event for a cell, onPopulateEventForVirtualView finds which cell holds focus and compares it
 * with the last one. It then sends a D-pad key whose direction comes from the id difference.
 * Landing on a border cell also schedules focus back to the middle cell, which has a neighbour in
 * every direction. Click and long-click actions emit select events instead, and both kinds of
 * output reach parentView.tvRemoteHandler by reflective member lookup.
 */
package com.bridavik.reactnativeaccessibility

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat
import androidx.customview.widget.ExploreByTouchHelper
import com.facebook.react.bridge.WritableNativeMap
import java.util.Timer
import java.util.TimerTask

class AccessibilityController(private val parentView: AccessibilityView) :
    ExploreByTouchHelper(parentView) {

    /**
     * focusedId and prevFocus hold the last two focused cell ids. Both start at 1, the top-left
     * cell, so a first focus on cell 1 does not count as a move.
     */
    private var focusedId = 1
    private var prevFocus = 1
    /**
     * Id of the custom click action; onPerformActionForVirtualView matches incoming actions
     * against it.
     */
    private var silentClickId = 0x01000000
    /**
     * Bundle key under which each node carries its cell id, so nodes can be matched by this value.
     */
    private var extraVirtualViewKey = "custom_virtual_view_id"
    /**
     * Holds the pending delayed focus request so that a newer request can cancel it.
     */
    private var timer: Timer? = null
    private var firstFocusHandled = false
    /**
     * Set just before a programmatic focus request, so handleFocusChange skips the resulting move
     * without sending a key.
     */
    private var ignoreFocusChange = false

    override fun onPopulateNodeForVirtualView(
        virtualViewId: Int,
        node: AccessibilityNodeInfoCompat,
    ) {
        val virtualRect = parentView.virtualIdRectMap[virtualViewId]
        if (virtualRect != null) {
            node.contentDescription = "\u200B" // Zero-width space
            node.className = ""
            val clickAction = AccessibilityActionCompat(
                silentClickId,
                "\u200B"
            ) // Custom click action with silent label
            val longClickAction = AccessibilityActionCompat(
                AccessibilityNodeInfoCompat.ACTION_LONG_CLICK,
                "\u200B"
            ) // ACTION_LONG_CLICK with silent label
            node.addAction(clickAction)
            node.addAction(longClickAction)
            node.setBoundsInParent(virtualRect.rect)
            // getCurrentAccessibilityFocusedId reads this stored cell id back to tell which node
            // has focus.
            node.extras.putInt(extraVirtualViewKey, virtualRect.id)
        } else {
            node.contentDescription = "\u200B"
            // Ids missing from the map get empty bounds and no actions.
            node.setBoundsInParent(Rect())
        }
    }

    override fun onPerformActionForVirtualView(
        virtualViewId: Int,
        action: Int,
        arguments: Bundle?,
    ): Boolean {
        // Both handled cases forward the event and then return false, the same value as unknown
        // actions.
        return when (action) {
            silentClickId -> {
                sendClickEvent(false)
                false
            }

            AccessibilityNodeInfoCompat.ACTION_LONG_CLICK -> {
                sendClickEvent(true)
                false
            }

            else -> false
        }
    }

    override fun onPopulateEventForVirtualView(virtualViewId: Int, event: AccessibilityEvent) {
        val focusedVirtualId = getCurrentAccessibilityFocusedId()
        // With dimension 4, moving from cell 6 to 7 sets prevFocus to 6 and focusedId to 7, and
        // sends DPAD_RIGHT. A repeated event for cell 7 changes nothing because the ids are equal.
        if (focusedVirtualId != ExploreByTouchHelper.INVALID_ID &&
            focusedVirtualId != focusedId
        ) {
            prevFocus = focusedId
            focusedId = focusedVirtualId
            handleFocusChange()
        }
        // The first time cell 1 holds focus, focus is moved to the middle cell. Because focusedId
        // starts at 1, this case never also passes through handleFocusChange.
        if (!firstFocusHandled && focusedVirtualId == 1) {
            handleInitialFocus()
        }
        super.onPopulateEventForVirtualView(virtualViewId, event)
    }

    override fun getVirtualViewAt(x: Float, y: Float): Int {
        // No hit testing happens here, so touch exploration never lands on a cell. Cells are
        // reached only by linear accessibility navigation.
        return ExploreByTouchHelper.INVALID_ID
    }

    override fun getVisibleVirtualViews(virtualViewIds: MutableList<Int>) {
        // The map stays empty until the view's first draw, so no cells are exposed before then.
        for (entry in parentView.virtualIdRectMap.entries) {
            virtualViewIds.add(entry.key)
        }
    }

    private fun getProvider(): AccessibilityNodeProviderCompat? {
        return getAccessibilityNodeProvider(parentView)
    }

    private fun getCurrentAccessibilityFocusedId(): Int {
        val provider =
            getProvider() ?: return ExploreByTouchHelper.INVALID_ID
        val focusedNode = provider.findFocus(AccessibilityNodeInfoCompat.FOCUS_ACCESSIBILITY)
            ?: return ExploreByTouchHelper.INVALID_ID
        // Builds the node for each id from 1 to dimension squared (1 to 16 for dimension 4) and
        // returns the first one whose stored id equals the focused node's. The different defaults,
        // -2 and -1, keep a node without the key from matching a focused node that also lacks it.
        for (virtualId in 1..(parentView.dimension * parentView.dimension)) {
            val node = provider.createAccessibilityNodeInfo(virtualId) ?: continue
            if (node.extras.getInt(
                    extraVirtualViewKey,
                    -2
                ) == focusedNode.extras.getInt(extraVirtualViewKey, -1)
            ) {
                return node.extras.getInt(extraVirtualViewKey)
            }
        }
        return ExploreByTouchHelper.INVALID_ID
    }

    private fun requestFocusWithTimeout(id: Int, speed: Long) {
        // Cancelling the previous timer drops any request that has not run yet, so only the latest
        // focus target takes effect.
        try {
            timer?.cancel()
        } catch (_: IllegalStateException) {

        } finally {
            timer = null
        }

        val current = Timer()
        timer = current

        // speed is the delay in milliseconds before the request is posted to the UI thread.
        current.schedule(object : TimerTask() {
            override fun run() {
                // One request per timer: its thread ends after this run.
                current.cancel()
                // The request and the flag belong to the view's UI thread.
                parentView.post {
                    ignoreFocusChange = true
                    requestFocus(id)
                }
            }
        }, speed)
    }

    private fun requestFocus(id: Int) {
        val provider = getProvider()
        // Nothing happens when there is no node provider.
        provider?.performAction(
            id,
            AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS,
            Bundle()
        )
    }

    private fun handleFocusChange() {
        // With dimension 4, moving focus from 7 to 8 sends DPAD_RIGHT, and 20 ms later focus moves
        // back to 6. Cell 6 is not an edge, so the flag set before that request swallows the
        // 8-to-6 move, which would otherwise map to keycode 0.
        if (isEdgeCell(focusedId)) {
            sendDpadEvent()
            requestFocusWithTimeout(getMiddleCell(parentView.dimension), 20L)
        } else {
            if (ignoreFocusChange) {
                ignoreFocusChange = false
                // Focus change caused by a programmatic focus request; no dpad event is sent
                return
            }
            sendDpadEvent()
        }
    }

    private fun handleInitialFocus() {
        firstFocusHandled = true
        // The flag is set here as well, so the move to the middle cell sends no key.
        ignoreFocusChange = true
        requestFocusWithTimeout(getMiddleCell(parentView.dimension), 20L)
    }

    private fun sendDpadEvent() {
        // getKeyPad reads focusedId and prevFocus, so both must be updated before this call, as
        // onPopulateEventForVirtualView does.
        val down = KeyEvent(KeyEvent.ACTION_DOWN, getKeyPad())
        val up = KeyEvent(KeyEvent.ACTION_UP, getKeyPad())

        // The method is found by name through Kotlin reflection on the handler's class, taking the
        // first member with that name. If there is none, nothing is sent. tvRemoteHandler must be
        // set first.
        parentView.tvRemoteHandler.invoke()::class.members.firstOrNull { it.name == "handleKeyEvent" }
            ?.call(parentView.tvRemoteHandler.invoke(), down)
        parentView.tvRemoteHandler.invoke()::class.members.firstOrNull { it.name == "handleKeyEvent" }
            ?.call(parentView.tvRemoteHandler.invoke(), up)
    }

    @SuppressLint("RestrictedApi")
    private fun sendClickEvent(isLongPress: Boolean) {
        // A long press sends longPress in place of down. Either one is followed by the same up
        // event.
        val eventDown = WritableNativeMap().apply {
            putString("eventType", "select")
            if (isLongPress) putString("eventKeyAction", "longPress")
            else putString("eventKeyAction", "down")
        }

        parentView.tvRemoteHandler.invoke()::class.members.firstOrNull { it.name == "emitNamedEvent" }
            ?.call(
                parentView.tvRemoteHandler.invoke(),
                "onTVRemoteKey",
                eventDown
            )

        val eventUp = WritableNativeMap().apply {
            putString("eventType", "select")
            putString("eventKeyAction", "up")
        }

        parentView.tvRemoteHandler.invoke()::class.members.firstOrNull { it.name == "emitNamedEvent" }
            ?.call(
                parentView.tvRemoteHandler.invoke(),
                "onTVRemoteKey",
                eventUp
            )
    }

    private fun isEdgeCell(position: Int): Boolean {
        // Top row: ids 1 to 4 for dimension 4.
        if (position in 1..(parentView.dimension)) {
            return true
        }
        // Bottom row: ids 13 to 16 for dimension 4.
        if (position in (parentView.dimension * (parentView.dimension - 1) + 1)..(parentView.dimension * parentView.dimension)) {
            return true
        }
        // Left column: ids 1, 5, 9 and 13 for dimension 4.
        if ((position - 1) % (parentView.dimension) == 0) {
            return true
        }
        // Right column: ids 4, 8, 12 and 16, which leaves 6, 7, 10 and 11 as the only inner cells
        // of a 4 grid.
        if (position % (parentView.dimension) == 0) {
            return true
        }
        return false
    }

    private fun getMiddleCell(n: Int): Int {
        // Takes the zero-based middle index of a row, using the lower of the two centres for even
        // n, and returns the one-based id at that row and column. n = 4 gives index 1 and id
        // 4*1+1+1 = 6; n = 5 gives index 2 and id 13.
        val middle = if (n % 2 == 1) {
            n / 2
        } else {
            n / 2 - 1
        }
        return n * middle + middle + 1
    }

    private fun getKeyPad(): Int {
        return when {
            // Ids grow by 1 along a row and by dimension down a column, so the difference gives
            // the direction. For example, 2 to 6 with dimension 4 is +4, which gives DPAD_DOWN;
            // any other difference yields keycode 0.
            focusedId - prevFocus == parentView.dimension -> KeyEvent.KEYCODE_DPAD_DOWN
            focusedId - prevFocus == -parentView.dimension -> KeyEvent.KEYCODE_DPAD_UP
            focusedId - prevFocus == 1 -> KeyEvent.KEYCODE_DPAD_RIGHT
            focusedId - prevFocus == -1 -> KeyEvent.KEYCODE_DPAD_LEFT
            else -> 0
        }
    }
}
