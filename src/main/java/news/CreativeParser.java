/*
 * Abstract parser that fills a creative made by the subclass's createCreative from one JSON
 * object, then checks it. parseCreative reads short keys into the shared promo fields, casts the
 * creative to NewsCreativeData and fills its news fields; validateCreative throws when required
 * fields are missing. Button text that fails to decode is reported to every PromoCallback in
 * listeners, which is copied under its own lock before any callback runs. defaultButtonType, fixed
 * at LIGHT_PURPLE by the constructor, is used when the JSON names no matching button type.
 */
package news;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import promo.creative.PromoCreativeData;
import promo.creative.VerticalAlignment;

public abstract class CreativeParser{
    public CreativeParser() {
        this.defaultButtonType = ButtonType.LIGHT_PURPLE;
    }

    public abstract PromoCreativeData createCreative();

    /**
     * nIndex is stored as the creative's position; the loader passes the 1-based array index.
     * Missing string keys come back from optString as the empty string, not null.
     */
    public void parseCreative(final PromoCreativeData oCreative, final JSONObject oJSon, final int nIndex) {
        final String sID = oJSon.optString("id");
        final long ts = oJSon.optLong("ts");
        final String sBackgroundImageURL = oJSon.optString("bIU");
        final String sBackgroundImagePosition = oJSon.optString("bIP");
        final String sOverlayImageURL = oJSon.optString("oIU");
        final String sOverlayImagePosition = oJSon.optString("oIP");
        final String sImpressionURL = oJSon.optString("iU");
        final String sClickURL = oJSon.optString("cU");
        final String sActionURL = oJSon.optString("aU");
        // Unlike the other URLs, a missing video URL is null, which validateCreative reads as no
        // video and then demands a background image.
        final String sVideoUrl = oJSon.optString("vU", null);
        // Only the exact, case-sensitive values bottom and center change the default; a missing
        // key or any other text, such as Bottom, leaves TOP.
        VerticalAlignment oBackgroundImagePosition = VerticalAlignment.TOP;
        if (sBackgroundImagePosition != null) {
            if (sBackgroundImagePosition.equals("bottom")) {
                oBackgroundImagePosition = VerticalAlignment.BOTTOM;
            }
            else if (sBackgroundImagePosition.equals("center")) {
                oBackgroundImagePosition = VerticalAlignment.CENTER;
            }
        }
        VerticalAlignment oOverlayImagePosition = VerticalAlignment.TOP;
        if (sOverlayImagePosition != null) {
            if (sOverlayImagePosition.equals("bottom")) {
                oOverlayImagePosition = VerticalAlignment.BOTTOM;
            }
            else if (sOverlayImagePosition.equals("center")) {
                oOverlayImagePosition = VerticalAlignment.CENTER;
            }
        }

        oCreative.creativeId = sID;
        oCreative.position = nIndex;
        // A missing or zero ts leaves timestamp as createCreative set it; ts 1500 becomes a Date
        // 1.5 seconds after the epoch.
        if (ts != 0L) {
            oCreative.timestamp = new Date(ts);
        }
        oCreative.backgroundImageUrl = sBackgroundImageURL;
        oCreative.backgroundImagePosition = oBackgroundImagePosition;
        oCreative.overlayImageUrl = sOverlayImageURL;
        oCreative.overlayImagePosition = oOverlayImagePosition;
        oCreative.impressionUrl = sImpressionURL;
        oCreative.clickUrl = sClickURL;
        oCreative.actionUrl = sActionURL;
        oCreative.videoUrl = sVideoUrl;

        // createCreative must return a NewsCreativeData, or this cast throws after the shared
        // fields have already been written.
        final NewsCreativeData oNewsCreative = (NewsCreativeData) oCreative;
        final int nNewsId = oJSon.optInt("nID");
        final String sAdvertisedAppId = oJSon.optString("aAId");
        String sButtonText = oJSon.optString("bT");
        final String sButtonType = oJSon.optString("bTy");
        final String sPanoramicView = oJSon.optString("cVM");
        final boolean isOnlyButtonClickable = oJSon.optBoolean("oBC", false);
        // Button text arrives Base64-encoded with default flags and is decoded as UTF-8, so aGk=
        // becomes hi; empty or missing text ends as null.
        if (!android.text.TextUtils.isEmpty(sButtonText)) {
            try {
                final byte[] aData = Base64.decode(sButtonText, 0);
                sButtonText = new String(aData, Charset.forName("UTF-8"));
            } catch (final Exception oException) {
                // A malformed value notifies each listener's onLoadFailed and drops the text, but
                // parsing goes on. The copy lets callbacks run without holding the lock and keeps
                // this loop unaffected if a callback changes listeners.
                final ArrayList<PromoCallback> oCallbacks = new ArrayList<PromoCallback>();
                synchronized (this.listeners) {
                    oCallbacks.addAll(this.listeners);
                }
                for (final PromoCallback oListener : oCallbacks) {
                    oListener.onLoadFailed();
                }
                sButtonText = null;
            }
        } else {
            sButtonText = null;
        }
        // Matching is exact and case-sensitive; an unknown or missing name, such as Purple, keeps
        // defaultButtonType.
        ButtonType oButtonType = this.defaultButtonType;
        if (sButtonType != null) {
            switch (sButtonType) {
                case "nobutton": {
                    oButtonType = ButtonType.NO_BUTTON;
                    break;
                }
                case "purple": {
                    oButtonType = ButtonType.PURPLE;
                    break;
                }
                case "lightpurple": {
                    oButtonType = ButtonType.LIGHT_PURPLE;
                    break;
                }
                case "cobalt": {
                    oButtonType = ButtonType.COBALT;
                    break;
                }
                case "cyan": {
                    oButtonType = ButtonType.CYAN;
                    break;
                }
                case "grass": {
                    oButtonType = ButtonType.GRASS;
                    break;
                }
                case "lime": {
                    oButtonType = ButtonType.LIME;
                    break;
                }
                case "yellow": {
                    oButtonType = ButtonType.YELLOW;
                    break;
                }
                case "gold": {
                    oButtonType = ButtonType.GOLD;
                    break;
                }
                case "orange": {
                    oButtonType = ButtonType.ORANGE;
                    break;
                }
                case "red": {
                    oButtonType = ButtonType.RED;
                    break;
                }
                case "rose": {
                    oButtonType = ButtonType.ROSE;
                    break;
                }
                case "magenta": {
                    oButtonType = ButtonType.MAGENTA;
                    break;
                }
                case "lavender": {
                    oButtonType = ButtonType.LAVENDER;
                    break;
                }
                case "black": {
                    oButtonType = ButtonType.BLACK;
                    break;
                }
                case "gray": {
                    oButtonType = ButtonType.GRAY;
                    break;
                }
                case "burgundy": {
                    oButtonType = ButtonType.BURGUNDY;
                    break;
                }
                case "azure": {
                    oButtonType = ButtonType.AZURE;
                    break;
                }
            }
        }
        // Only the exact string panoramicView turns this on; anything else, including a missing
        // key, gives false.
        boolean bPanoramicView = false;
        if (sPanoramicView != null) {
            bPanoramicView = sPanoramicView.equals("panoramicView");
        }
        oNewsCreative.newsId = nNewsId;
        oNewsCreative.advertisedAppId = sAdvertisedAppId;
        oNewsCreative.buttonText = sButtonText;
        oNewsCreative.buttonType = oButtonType;
        oNewsCreative.panoramicView = bPanoramicView;
        oNewsCreative.onlyButtonClickable = isOnlyButtonClickable;
    }

    /**
     * Throws NullPointerException for a missing timestamp and IllegalArgumentException for an
     * empty id or clickUrl, or for an empty background image when there is no video; impression
     * and action URLs are not checked.
     */
    public void validateCreative(final PromoCreativeData oCreative) {
        Preconditions.checkNotNull(oCreative.timestamp, "timestamp must be defined");

        if (oCreative.videoUrl == null) {
            Preconditions
                    .checkNotEmpty(oCreative.backgroundImageUrl, "backgroundImageUrl must not be empty");
        }

        Preconditions.checkNotEmpty(oCreative.creativeId, "id must not be empty");
        Preconditions.checkNotEmpty(oCreative.clickUrl, "clickUrl must not be empty");
    }

    /**
     * Guarded by synchronizing on the list itself; code that adds or removes listeners must hold
     * the same lock.
     */
    public final ArrayList<PromoCallback> listeners = new ArrayList<PromoCallback>();
    public final ButtonType defaultButtonType;
}
