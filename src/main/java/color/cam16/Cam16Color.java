/*
 * Converts colors between packed ARGB ints and CAM16 appearance values. fromInt runs the forward
 * CAM16 chain under ViewingConditions.DEFAULT: it linearizes the sRGB channels, maps them to XYZ
 * and then to cone responses, discounts the illuminant, compresses the responses and forms
 * opponent axes. fromJch builds a color directly from J, chroma and hue under the same default
 * conditions. toInt walks those steps backwards with whichever ViewingConditions it receives and
 * finishes in AndroidX ColorUtils.XYZToColor. Instances are immutable, and the constructor stores
 * its values unchecked.
 */
package color.cam16;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

/** A color in the CAM16 color space. */
public final class Cam16Color {
    /**
     * Only the red, green and blue channels are read, so the alpha byte of argb has no effect on
     * the result.
     */
    @NonNull
    public static Cam16Color fromInt(int argb) {
        final ViewingConditions viewingConditions = ViewingConditions.DEFAULT;

        // Transform ARGB int to XYZ
        final float redL = ColorMath.linearize(Color.red(argb));
        final float greenL = ColorMath.linearize(Color.green(argb));
        final float blueL = ColorMath.linearize(Color.blue(argb));
        // Each XYZ component is one row of rgbToXyzMatrix dotted with the linear (redL, greenL,
        // blueL) vector; the cone responses below use camMatrix the same way.
        final float x = ColorMath.rgbToXyzMatrix[0][0] * redL + ColorMath.rgbToXyzMatrix[0][1] * greenL + ColorMath.rgbToXyzMatrix[0][2] * blueL;
        final float y = ColorMath.rgbToXyzMatrix[1][0] * redL + ColorMath.rgbToXyzMatrix[1][1] * greenL + ColorMath.rgbToXyzMatrix[1][2] * blueL;
        final float z = ColorMath.rgbToXyzMatrix[2][0] * redL + ColorMath.rgbToXyzMatrix[2][1] * greenL + ColorMath.rgbToXyzMatrix[2][2] * blueL;

        // Transform XYZ to 'cone'/'rgb' responses
        final float rT = x * ColorMath.camMatrix[0][0] + y * ColorMath.camMatrix[0][1] + z * ColorMath.camMatrix[0][2];
        final float gT = x * ColorMath.camMatrix[1][0] + y * ColorMath.camMatrix[1][1] + z * ColorMath.camMatrix[1][2];
        final float bT = x * ColorMath.camMatrix[2][0] + y * ColorMath.camMatrix[2][1] + z * ColorMath.camMatrix[2][2];

        // Discount illuminant
        final float rD = viewingConditions.rgbD[0] * rT;
        final float gD = viewingConditions.rgbD[1] * gT;
        final float bD = viewingConditions.rgbD[2] * bT;

        // Nonlinear response compression
        final float rAF = (float) Math.pow(viewingConditions.fl * Math.abs(rD) / 100.0, 0.42);
        final float gAF = (float) Math.pow(viewingConditions.fl * Math.abs(gD) / 100.0, 0.42);
        final float bAF = (float) Math.pow(viewingConditions.fl * Math.abs(bD) / 100.0, 0.42);
        // Compression runs on the magnitude and the sign is put back afterwards, so negative
        // responses mirror positive ones; for example fl·|rD|/100 = 1 gives rAF = 1 and rA =
        // 400/28.13 ≈ 14.22.
        final float rA = (Math.signum(rD) * 400 * rAF) / (27.13f + rAF);
        final float gA = (Math.signum(gD) * 400 * gAF) / (27.13f + gAF);
        final float bA = (Math.signum(bD) * 400 * bAF) / (27.13f + bAF);

        // Redness-greenness and yellowness-blueness
        final float a = (float) (11.0 * rA + -12.0 * gA + bA) / 11.0f;
        // For a neutral color rA = gA = bA, so a = (11 − 12 + 1)·rA/11 = 0 and b = (1 + 1 −
        // 2)·rA/9 = 0; atan2(0, 0) then yields hue 0, and t below becomes 0, giving chroma 0.
        final float b = (float) (rA + gA - 2.0 * bA) / 9.0f;
        // tMidstep feeds the chroma denominator, and p2 becomes the achromatic response; toInt
        // recovers p2 as ac / nbb.
        final float tMidstep = (20 * rA + 20 * gA + 21 * bA) / 20.0f;
        final float p2 = (40 * rA + 20 * gA + bA) / 20.0f;

        final float atanMidstep = (float) Math.atan2(b, a);
        final float atanDegrees = (atanMidstep * 180) / 3.1415927f;
        // atan2 returns radians in [−π, π], so atanDegrees lies in [−180, 180]; a value of −90
        // becomes 270, which keeps hue in [0, 360).
        final float hueDegrees = atanDegrees < 0 ? atanDegrees + 360
                : atanDegrees >= 360 ? atanDegrees - 360 : atanDegrees;
        final float hueRadians = (hueDegrees * 3.1415927f) / 180;

        final float ac = p2 * viewingConditions.nbb;

        // J is the lightness
        final float j = 100 * (float) Math.pow(ac / viewingConditions.aw, viewingConditions.c * viewingConditions.z);

        // Result is discarded
        Math.sqrt(j / 100.0f);
        // lOrJ is sqrt(J/100); when ac equals aw, J is 100 and lOrJ is 1.
        final float lOrJ = (float) Math.sqrt(j / 100.0);
        // alpha depends only on the viewing conditions' n; toInt divides by the same expression to
        // undo it.
        final float alpha = (float) Math.pow(1.64 - Math.pow(0.29, viewingConditions.n), 0.73);
        // Hues below 20.14 degrees are shifted up by 360 before the eccentricity term, so 10
        // becomes 370.
        final float huePrime = hueDegrees < 20.14 ? hueDegrees + 360 : hueDegrees;
        final float eHue = 0.25f * (float) (Math.cos(huePrime * Math.PI / 180.0 + 2.0) + 3.8);

        // 3846.1538 is 50000/13, the same factor that toInt writes out as a fraction.
        final float p1 = eHue * 3846.1538f * viewingConditions.nc * viewingConditions.ncb;
        final float t = p1 * (float) Math.sqrt(a * a + b * b) / (tMidstep + 0.305f);
        final float eT = (float) Math.pow(t, 0.9);
        // Chroma is t^0.9 times alpha times sqrt(J/100); it is the value stored as the chroma
        // field.
        final float aRaw = eT * alpha * lOrJ;

        // Colorfulness M is chroma times fLRoot; fromJch uses the same relation.
        final float m = aRaw * viewingConditions.fLRoot;
        // Result is discarded
        Math.sqrt(eT * alpha * viewingConditions.c / (viewingConditions.aw + 4.0f));
        // This is CAM16-UCS M* = ln(1 + 0.0228·M)/0.0228, since 43.85965 ≈ 1/0.0228; M = 0 gives
        // 0.
        final float mapped = (float) Math.log(m * 0.0228f + 1.0f) * 43.85965f;

        // mCos and mSin are the UCS a* and b* coordinates, which end up in the fields named
        // colorfulness and saturation.
        final float mCos = mapped * (float) Math.cos(hueRadians);
        final float mSin = mapped * (float) Math.sin(hueRadians);

        // The fourth argument is CAM16-UCS J* = 1.7·J/(1 + 0.007·J); J = 100 gives 170/1.7 = 100.
        return new Cam16Color(hueDegrees, aRaw, j, 1.7f * j / (0.007f * j + 1.0f), mCos, mSin);
    }

    /**
     * Skips any RGB conversion: j and chroma are stored as given, h is stored without wrapping
     * into [0, 360), and only the UCS values are derived, under ViewingConditions.DEFAULT.
     */
    @NonNull
    public static Cam16Color fromJch(float j, float chroma, float h) {
        final ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
        final double jRatio = j / 100.0;
        // Result is discarded
        Math.sqrt(jRatio);
        final float awPlus4 = viewingConditions.aw + 4.0f;
        final float m = viewingConditions.fLRoot * chroma;
        // Result is discarded
        Math.sqrt(chroma / (float) Math.sqrt(jRatio) * viewingConditions.c / awPlus4);
        final float mapped = (float) Math.log(m * 0.0228 + 1.0) * 43.85965f;
        final double hueRadians = 3.1415927f * h / 180.0f;
        final float mCos = mapped * (float) Math.cos(hueRadians);
        final float mSin = mapped * (float) Math.sin(hueRadians);
        return new Cam16Color(h, chroma, j, 1.7f * j / (0.007f * j + 1.0f), mCos, mSin);
    }

    /** Hue in CAM16 color space (degrees) */
    public final float hue;
    /** Chroma in CAM16 color space */
    public final float chroma;
    /** Lightness (J) in CAM16 color space */
    public final float jLightness;
    /** Lightness J* in CAM16-UCS */
    public final float brightness;
    /** a* coordinate in CAM16-UCS */
    public final float colorfulness;
    /** b* coordinate in CAM16-UCS */
    public final float saturation;

    /**
     * Stores each argument unchanged, so whatever the caller passes, including a J* value as
     * brightness, is kept as is.
     */
    public Cam16Color(float hue, float chroma, float jLightness, float brightness, float colorfulness, float saturation) {
        this.hue = hue;
        this.chroma = chroma;
        this.jLightness = jLightness;
        this.brightness = brightness;
        this.colorfulness = colorfulness;
        this.saturation = saturation;
    }

    /** @param viewingConditions Information about the environment where the color was observed */
    public int toInt(@NonNull ViewingConditions viewingConditions) {
        // Starts the inverse chain by taking alpha as chroma/sqrt(J/100), forced to 0 when chroma
        // or J is 0 so nothing is divided by zero and t becomes 0.
        final float alpha = chroma == 0.0 || jLightness == 0.0 ? 0.0f : chroma / (float) Math.sqrt(jLightness / 100.0);
        // Undoes eT = t^0.9 and the alpha factor by dividing by (1.64 − 0.29^n)^0.73 and raising
        // the result to 1/0.9.
        final float t = (float) Math.pow(alpha /
            Math.pow(1.64 - Math.pow(0.29, viewingConditions.n), 0.73), 1.0 / 0.9);
        final float hueRadians = (hue * 3.1415927f) / 180.0f;
        final float eHue = 0.25f * (float) (Math.cos(hueRadians + 2.0) + 3.8);
        // Inverts J = 100·(ac/aw)^(c·z), so J = 100 returns ac = aw.
        final float ac = viewingConditions.aw *
            (float) Math.pow(jLightness / 100.0, 1.0 / viewingConditions.c / viewingConditions.z);
        final float p1 = eHue * (50000.0f / 13.0f) * viewingConditions.nc * viewingConditions.ncb;
        // p2 undoes the nbb scaling applied in fromInt.
        final float p2 = ac / viewingConditions.nbb;

        final float hSin = (float) Math.sin(hueRadians);
        final float hCos = (float) Math.cos(hueRadians);

        // gamma solves for the length of (a, b) along the hue direction; with t = 0 it is 0, so a
        // = b = 0 and all three responses below equal 460·p2/1403.
        final float gamma = (23 * (p2 + 0.305f) * t) / (23 * p1 + 11 * t * hCos + 108 * t * hSin);
        final float a = gamma * hCos;
        final float b = gamma * hSin;
        // These rows invert the p2, a and b combinations formed in fromInt to recover the
        // compressed responses.
        final float rA = (460 * p2 + 451 * a + 288 * b) / 1403.0f;
        final float gA = (460 * p2 - 891 * a - 261 * b) / 1403.0f;
        final float bA = (460 * p2 - 220 * a - 6300 * b) / 1403.0f;

        // Inverts the 400x/(27.13 + x) compression on the magnitude; when |rA| exceeds 400 the
        // quotient turns negative and max clamps it to 0, and signum restores the sign afterwards.
        @SuppressWarnings("NumericCastThatLosesPrecision") final float rCBase = (float) Math.max(0, (27.13 * Math.abs(rA)) / (400.0 - Math.abs(rA)));
        @SuppressWarnings("NumericCastThatLosesPrecision") final float rC = Math.signum(rA) * (100.0f / viewingConditions.fl) * (float) Math.pow(rCBase, 1.0 / 0.42);
        @SuppressWarnings("NumericCastThatLosesPrecision") final float gCBase = (float) Math.max(0, (27.13 * Math.abs(gA)) / (400.0 - Math.abs(gA)));
        @SuppressWarnings("NumericCastThatLosesPrecision") final float gC = Math.signum(gA) * (100.0f / viewingConditions.fl) * (float) Math.pow(gCBase, 1.0 / 0.42);
        @SuppressWarnings("NumericCastThatLosesPrecision") final float bCBase = (float) Math.max(0, (27.13 * Math.abs(bA)) / (400.0 - Math.abs(bA)));
        @SuppressWarnings("NumericCastThatLosesPrecision") final float bC = Math.signum(bA) * (100.0f / viewingConditions.fl) * (float) Math.pow(bCBase, 1.0 / 0.42);

        // Dividing by rgbD undoes the illuminant discount, and camToXyzMatrix then maps the cone
        // responses back to XYZ.
        final float rF = rC / viewingConditions.rgbD[0];
        final float gF = gC / viewingConditions.rgbD[1];
        final float bF = bC / viewingConditions.rgbD[2];

        final float x = ColorMath.camToXyzMatrix[0][0] * rF + ColorMath.camToXyzMatrix[0][1] * gF + ColorMath.camToXyzMatrix[0][2] * bF;
        final float y = ColorMath.camToXyzMatrix[1][0] * rF + ColorMath.camToXyzMatrix[1][1] * gF + ColorMath.camToXyzMatrix[1][2] * bF;
        final float z = ColorMath.camToXyzMatrix[2][0] * rF + ColorMath.camToXyzMatrix[2][1] * gF + ColorMath.camToXyzMatrix[2][2] * bF;

        // ColorUtils.XYZToColor packs the XYZ result into the returned color int.
        return ColorUtils.XYZToColor(x, y, z);
    }
}
