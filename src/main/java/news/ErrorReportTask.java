/*
 * Reports each entry of a map of keys to counts through the reporter, always with the
 * INVALID_PAYLOD reason.
 */
package news;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ErrorReportTask implements q7.b_2.a_2 {
    public final Object reporter;
    public final Object errors;

    public ErrorReportTask(Object reporter, Object errors) {
        this.reporter = reporter;
        this.errors = errors;
    }

    @Override
    public Object e() {
        o7.j_2 reporter = (o7.j_2) this.reporter;
        // getClass() throws a NullPointerException here if the reporter is null, before any entry
        // is reported.
        reporter.getClass();
        for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.errors).entrySet()) {
            // The Integer count is widened to long. For example, an entry "k" → 3 is reported as
            // f(3L, "k", INVALID_PAYLOD).
            long count = ((Integer) entry.getValue()).intValue();
            l7.c_2.a_2 reason = l7.c_2.a_2.INVALID_PAYLOD;
            String key = (String) entry.getKey();
            reporter.i.f(count, key, reason);
        }
        return null;
    }
}
