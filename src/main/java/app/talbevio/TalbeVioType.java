/*
 * Reports the news type string manual for this variant.
 */
package app.talbevio;

import news.NewsEventReporter;

public final class TalbeVioType extends NewsEventReporter {

    @Override
    public final String getNewsType() {
        return "manual";
    }
}
