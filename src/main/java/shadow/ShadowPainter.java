/*
 * Holds the paints, path and color constants used to draw key and ambient shadows with gradients.
 */
package shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

public final class ShadowPainter {
    /**
     * Both color arrays match the lengths of their stop arrays: four colors to four stops, and
     * three colors to three stops.
     */
    public static final int[] spotColors = new int[4];
    public static final float[] spotStops = {0f, 0f, 0.5f, 1f};

    public static final int[] ambientColors = new int[3];
    public static final float[] colorStops = {0f, 0.5f, 1f};

    public final Path path = new Path();
    public final Paint clearPaint = new Paint();

    @NonNull
    public final Paint blurPaint;

    @NonNull
    public final Paint copyPaint;

    @NonNull
    public final Paint keyPaint = new Paint();

    /**
     * Alpha 68 yields 0x44000000 and alpha 20 yields 0x14000000; alpha 0 yields 0x00000000.
     */
    public final int spotAlpha = ColorUtils.setAlphaComponent(Color.BLACK, 68);
    public final int ambientAlpha = ColorUtils.setAlphaComponent(Color.BLACK, 20);
    public final int noAlpha = ColorUtils.setAlphaComponent(Color.BLACK, 0);

    {
        keyPaint.setColor(spotAlpha);
        clearPaint.setColor(Color.TRANSPARENT);

        blurPaint = new Paint(Paint.DITHER_FLAG);
        blurPaint.setStyle(Paint.Style.FILL);

        // The copy takes blurPaint's flags and style at this moment; later changes to blurPaint do
        // not reach it.
        copyPaint = new Paint(blurPaint);
    }
}
