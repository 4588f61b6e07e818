package analytics;

import androidx.annotation.NonNull;

import t3.q_2;
import t3.z_2;

public final class OldestEventDeleter extends z_2 {
    @Override
    @NonNull
    public final String b() {
        // Removes only the row with the lowest seqNum. An empty table deletes nothing.
        return "DELETE FROM o7_analytics_events WHERE seqNum IN (SELECT seqNum FROM o7_analytics_events ORDER BY seqNum ASC LIMIT 1)";
    }

    public OldestEventDeleter(q_2 database) {
        super(database);
    }
}
