/*
 * Draws text twice in each frame: first as a stroke in the outline color and width, then as a fill
 * in the normal text color on top of it. The outline settings come from styled attributes or from
 * the setters. The drawingOutline flag suppresses invalidation while onDraw swaps colors.
 */
package com.ixtenix.felis.loadingscreen.core.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.ixtenix.coloring.R

public class OutlineTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /**
     * This is true from the start of onDraw until just before its second super.onDraw, and while
     * it is set invalidate() does nothing. That keeps the color swaps inside onDraw from
     * scheduling another redraw in an endless loop.
     */
    private var drawingOutline: Boolean = false

    /**
     * Keeps the fill color separately because the inherited text color is overwritten with the
     * outline color during drawing and measuring.
     */
    private var textColor: Int = Color.BLACK

    private var outlineColor: Int = Color.BLACK
    private var outlineWidth = 0f

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.OutlineTextView, 0, 0)
        // Index 0 holds the outline color, index 1 the outline width.
        outlineColor = ta.getColor(0, Color.BLACK)
        outlineWidth = ta.getDimension(1, 0f)
        ta.recycle()
    }

    public override fun invalidate() {
        if (drawingOutline) return
        super.invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        drawingOutline = true
        paint.apply {
            style = Paint.Style.STROKE
            strokeWidth = outlineWidth
        }
        super.setTextColor(outlineColor)
        super.onDraw(canvas)
        paint.apply {
            style = Paint.Style.FILL
            strokeWidth = 0f
        }
        super.setTextColor(textColor)
        drawingOutline = false
        super.onDraw(canvas)
    }

    /**
     * Measures with the stroke style and width so the measured size includes the outline
     * thickness; the paint is left in stroke mode until the next onDraw resets it.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        paint.apply {
            style = Paint.Style.STROKE
            strokeWidth = outlineWidth
        }
        super.setTextColor(outlineColor)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Only stores the value and does not invalidate, so the change appears on the next draw.
     */
    public fun setOutlineColor(color: Int) {
        outlineColor = color
    }

    public fun setOutlineWidth(width: Float) {
        outlineWidth = width
    }

    /**
     * Records the color so onDraw can restore it as the fill after the outline pass.
     */
    public override fun setTextColor(color: Int) {
        super.setTextColor(color)
        textColor = color
    }
}
