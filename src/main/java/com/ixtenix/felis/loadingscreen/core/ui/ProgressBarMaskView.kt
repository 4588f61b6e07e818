/*
 * Cuts its children to the shape of a fixed alpha bitmap: after the children draw, the bitmap is
 * drawn with DST_IN, which keeps child pixels only where the mask is opaque.
 */
package com.ixtenix.felis.loadingscreen.core.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.FrameLayout
import com.ixtenix.coloring.R

public class ProgressBarMaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val maskBitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.loading_screen_progress_alpha)
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    init {
        // A software layer gives the view its own offscreen buffer, so DST_IN alters only this
        // view's pixels and not what is behind it.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // The mask is drawn at the top-left corner at its decoded size, without scaling it to the
        // view's bounds.
        canvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint)
    }
}
