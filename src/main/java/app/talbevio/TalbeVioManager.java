/*
 * Tracks news interactions for the button variant. It rotates creatives with a remembered position
 * and prepares button images again on close. It keeps openCount and lastShownPosition in
 * TalbeVioContext and mirrors them into the plugin's SharedPreferences. Rotation comes from
 * nextCreative: firstHandler uses it to choose the creative, and onShow uses it to decide when to
 * advance the stored position. onClose and findButtonHandler connect that creative to its button
 * handler.
 */
package app.talbevio;

import android.content.SharedPreferences;

import news.NewsCreativeDefault;
import news.NewsData;
import news.NewsInteractionTracker;
import news.NewsPreparer;
import app.base.BaseContext;
import app.lazy.LogUtils;
import promo.creative.PromoCreativeHandler;
import talbevio.TalbeVioPlugin;

import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;

public final class TalbeVioManager extends NewsInteractionTracker {

    /**
     * Returns the creative after the last shown one, the first creative when the position is 0 or
     * not found, and null when the last shown creative is the final item. Example with positions
     * [1,2,3]: last=2 gives item 3, last=3 gives null, last=7 gives item 1. An empty list throws
     * IndexOutOfBoundsException.
     */
    public static NewsCreativeDefault nextCreative(TalbeVioContext manualContext) {
        ArrayList items = ((NewsPreparer) manualContext.newsPreparer).items;

        if (manualContext.lastShownPosition == 0) {
            return (NewsCreativeDefault) items.get(0);
        }

        for (int i = 0; i < items.size(); i++) {
            NewsCreativeDefault currentCreative = (NewsCreativeDefault) items.get(i);
            if (currentCreative.creativeData.position == manualContext.lastShownPosition) {
                if (i == items.size() - 1) {
                    return null;
                }
                return (NewsCreativeDefault) items.get(i + 1);
            }
        }
        return (NewsCreativeDefault) items.get(0);
    }

    /**
     * Only when closed is set and title is non-null does it append o=<lowercase title>, using & if
     * the string already has a query. Example: /a?b=1 with title Top becomes /a?b=1&o=top; /a
     * becomes /a?o=top.
     */
    @Override
    public final String identity(String str) {
        if (!closed) {
            return str;
        }

        if (title == null) {
            return str;
        }

        String separator = "?";
        if (str.contains("?")) {
            separator = "&";
        }

        StringBuilder builder = new StringBuilder();
        builder.append(str);
        builder.append(separator);
        builder.append("o=");
        builder.append(title.toLowerCase());
        return builder.toString();
    }

    /**
     * After the base close succeeds, the button of the creative that would be shown next is
     * prepared again with no callback and reuse allowed. A creative without a handler leaves the
     * result unchanged.
     */
    @Override
    public final boolean onClose(BaseContext context) {
        boolean handled = super.onClose(context);
        if (!handled) {
            return false;
        }

        TalbeVioButtonHandler buttonHandler = findButtonHandler(context);
        if (buttonHandler == null) {
            return handled;
        }

        TalbeVioButtonsPreparer preparer = ((TalbeVioContext) context).preparer;
        preparer.prepare(buttonHandler, null, true);
        return handled;
    }

    /**
     * With showPolicy NONE the first item is always used. Otherwise rotation continues from
     * lastShownPosition and wraps to the first item when nextCreative returns null.
     */
    @Override
    public final NewsCreativeDefault firstHandler(BaseContext context) {
        TalbeVioData data = (TalbeVioData) context.data;
        NewsPreparer preparer = (NewsPreparer) ((BaseContext) context).newsPreparer;
        ArrayList items = preparer.items;

        if (data.showPolicy == ShowPolicy.NONE) {
            Object result = items.get(0);
            NewsCreativeDefault creative = (NewsCreativeDefault) result;
            return creative;
        }

        TalbeVioContext manualContext = (TalbeVioContext) context;
        NewsCreativeDefault creative = nextCreative(manualContext);

        return creative != null ? creative : (NewsCreativeDefault) items.get(0);
    }

    /**
     * On a successful open, openCount is incremented in the context and stored in preferences.
     */
    @Override
    public final boolean onOpen(BaseContext context) {
        boolean opened = super.onOpen(context);
        if (!opened) return false;

        TalbeVioPlugin manager = (TalbeVioPlugin) this.manager;
        int openCount = ((TalbeVioContext) context).openCount;
        // Fails for a negative stored count such as -2, or when openCount is Integer.MAX_VALUE and
        // the addition wraps to Integer.MIN_VALUE.
        boolean valid = (openCount + 1) >= 0;

        if (!valid) throw new IllegalStateException("openCount must be >= 0");

        // The field still holds the count read above, so this branch runs on every successful open
        // and writes the new count to the field and to preferences.
        if (((TalbeVioContext) context).openCount != openCount + 1) {
            TalbeVioContext manualContext = (TalbeVioContext) context;
            manualContext.openCount = openCount + 1;
            SharedPreferences prefs = manager.preferences;
            SharedPreferences.Editor editor = prefs.edit();
            // The pre-increment stores the same value as openCount + 1 assigned above.
            editor.putInt("TalbeVioManager.Context.OpenCount", ++openCount).apply();
        }
        return opened;
    }

    /**
     * Unless showPolicy is NONE, the shown creative's position is recorded once it is the expected
     * next creative or the rotation has reached its end. Example with positions [1,2,3]: last=1
     * and item 2 shown records 2; last=3 gives next null, so the wrapped item 1 records 1.
     */
    @Override
    public final boolean onShow(BaseContext context, NewsCreativeDefault creative) {
        boolean shown = super.onShow(context, creative);
        if (!shown) return false;

        NewsData data = (NewsData) context.data;
        if (((TalbeVioData) data).showPolicy == ShowPolicy.NONE) return shown;

        TalbeVioContext manualContext = (TalbeVioContext) context;
        NewsCreativeDefault next = nextCreative(manualContext);

        if (next == creative || next == null) {
            TalbeVioPlugin manager = (TalbeVioPlugin) this.manager;
            int position = creative.creativeData.position;

            // A negative position throws before anything is stored.
            boolean valid = position >= 0;
            if (!valid) throw new IllegalStateException("lastNextShownCreativePosition must be >= 0");

            // Preferences are written only when the position actually changes.
            if (((TalbeVioContext) context).lastShownPosition != position) {
                TalbeVioContext shownContext = (TalbeVioContext) context;
                shownContext.lastShownPosition = position;
                SharedPreferences prefs = manager.preferences;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("TalbeVioManager.Context.LastNextShownCreative.Position", position).apply();
            }
        }
        return shown;
    }

    /**
     * Requires the handler to be in this context's preparer list and throws IllegalStateException
     * otherwise. It then asks the plugin to update the context.
     */
    public final void closeHandlerContext(BaseContext context, TalbeVioButtonHandler buttonHandler) {
        Logger logger = LogUtils.getLogger();
        Objects.toString(buttonHandler);
        logger.getClass();

        TalbeVioContext manualContext = (TalbeVioContext) context;
        int idx = manualContext.preparer.handlers.indexOf(buttonHandler);
        boolean contains = idx != -1;
        // The message is formatted even when the handler is found.
        String trace = String.format("Handler %s not found in context %s", buttonHandler, context);

        if (!contains) {
            throw new IllegalStateException(trace);
        }

        ((TalbeVioPlugin) this.manager).update(context);
    }

    /**
     * Matches by reference (==) between the current first creative's data and each handler's
     * creativeData, not by equals. Returns null when no handler shares that object.
     */
    public final TalbeVioButtonHandler findButtonHandler(BaseContext context) {
        TalbeVioContext manualContext = (TalbeVioContext) context;
        PromoCreativeHandler creative = firstHandler(context);
        TalbeVioButtonsPreparer preparer = manualContext.preparer;

        Object data = creative.creativeData;
        TalbeVioCreativeData creativeData = (TalbeVioCreativeData) data;

        for (int i = 0; i < preparer.handlers.size(); i++) {
            Object h = preparer.handlers.get(i);
            TalbeVioButtonHandler handler = (TalbeVioButtonHandler) h;
            TalbeVioCreativeData houseAdCreative = handler.creativeData;

            if (houseAdCreative == creativeData) {
                return handler;
            }
        }
        return null;
    }

}
