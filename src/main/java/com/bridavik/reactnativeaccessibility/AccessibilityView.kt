/*
 * Draws a square grid of small translucent cells and installs AccessibilityController so that each
 * cell becomes a virtual accessibility node. The grid and the delegate are built on the first draw
 * that finds the map empty, because cell positions depend on the view's laid-out width and height.
 * Until then no accessibility nodes exist. Cell ids run from 1 to dimension squared in row-major
 * order, which the controller's edge, middle-cell and direction arithmetic relies on.
 */
package com.bridavik.reactnativeaccessibility

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import java.util.HashMap

class AccessibilityView : View {
    /**
     * Keyed by cell id; each value's id equals its key.
     */
    internal val virtualIdRectMap: MutableMap<Int, VirtualRect> = HashMap()
    /**
     * Next id that makeGrid hands out. It starts at 1 so that ids line up with the controller's
     * one-based cell arithmetic.
     */
    private var rectangleId = 1
    /**
     * Returns the object that receives key and named events; AccessibilityController reads it by
     * reflection.
     */
    internal lateinit var tvRemoteHandler: () -> Any
    /**
     * Grid side length. It is read only when the grid is built, so a change takes effect only if
     * made before the first draw.
     */
    internal var dimension = 4

    constructor(context: Context) : super(
        context
    )

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    )

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    private fun init() {
        makeGrid()
        ViewCompat.setAccessibilityDelegate(this, AccessibilityController(this))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Building inside onDraw means width and height are already known, and the empty check
        // limits it to a single build.
        if (virtualIdRectMap.isEmpty()) {
            init()
        }
        for ((_, value) in virtualIdRectMap.entries) {
            canvas.drawRect(value.rect, value.paint)
        }
    }

    fun setTVRemoteHandler(handler: () -> Any) {
        tvRemoteHandler = handler
    }

    private fun makeGrid() {
        // Centres the grid. With dimension 4 it spans four 1 px cells plus three 10 px gaps, 34 px
        // in all, so a 1000 px wide view gives startX = (1000 - 34) / 2 = 483.
        val startX =
            (width - (dimension + VERTICAL_PADDING * (dimension - 1))) / 2
        val startY =
            (height - (dimension + HORIZONTAL_PADDING * (dimension - 1))) / 2

        // A single Paint is shared by all cells.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = RECTANGLE_COLOR

        for (row in 0 until dimension) {
            for (column in 0 until dimension) {
                // Ids follow row * dimension + column + 1; for example, row 1, column 1 in a 4
                // grid gets id 6.
                virtualIdRectMap[rectangleId] = VirtualRect(
                    Rect(
                        column * (VERTICAL_PADDING + RECTANGLE_WIDTH) + startX,
                        row * (HORIZONTAL_PADDING + RECTANGLE_HEIGHT) + startY,
                        column * (VERTICAL_PADDING + RECTANGLE_WIDTH) + startX + RECTANGLE_WIDTH,
                        row * (HORIZONTAL_PADDING + RECTANGLE_HEIGHT) + startY + RECTANGLE_HEIGHT
                    ),
                    paint,
                    rectangleId++
                )
            }
        }
    }

    /**
     * id repeats the map key, and the controller writes it into node extras.
     */
    class VirtualRect(
        val rect: Rect,
        val paint: Paint,
        var id: Int
    )

    companion object {
        private val RECTANGLE_COLOR: Int =
            Color.argb(100, 0, 163, 245) // translucent blue
        /**
         * Cell size in pixels.
         */
        private const val RECTANGLE_WIDTH: Int = 1
        private const val RECTANGLE_HEIGHT: Int = 1
        private const val HORIZONTAL_PADDING: Int = 10
        private const val VERTICAL_PADDING: Int = 10
    }
}
