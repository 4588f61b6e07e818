package analytics;

import androidx.annotation.NonNull;

import t3.q_2;

public final class EventUpdateAdapter extends t3.j_2 {
    @Override
    @NonNull
    public final String b() {
        // The last parameter picks the row by its current seqNum, and the first may change it.
        return "UPDATE OR ABORT `o7_analytics_events` SET `seqNum` = ?,`immediate` = ? WHERE `seqNum` = ?";
    }

    public EventUpdateAdapter(q_2 database) {
        super(database);
    }
}
