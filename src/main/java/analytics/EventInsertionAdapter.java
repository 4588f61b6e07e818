package analytics;

import androidx.annotation.NonNull;

import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEvent;

import t3.q_2;

import x3.f_2;

public final class EventInsertionAdapter extends t3.j_2 {
    @Override
    @NonNull
    public final String b() {
        // nullif(?, 0) sends a seqNum of 0 as NULL, so zero never reaches the column as a literal
        // value. OR ABORT makes a conflicting row fail the statement.
        return "INSERT OR ABORT INTO `o7_analytics_events` (`seqNum`,`gid`,`eid`,`rts`,`p1`,`p2`,`p3`,`p4`,`p5`,`data`,`reportingId`,`res`,`appVersion`,`sid`,`usid`,`wifi`,`rtzo`,`oDE`,`immediate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void d(@NonNull f_2 statement, @NonNull Object value) {
        O7AnalyticsEvent o7AnalyticsEvent = (O7AnalyticsEvent) value;
        statement.X(1, o7AnalyticsEvent.seqNum);
        statement.q(2, o7AnalyticsEvent.gid);
        statement.q(3, o7AnalyticsEvent.eid);
        Long rts = o7AnalyticsEvent.rts;
        if (rts == null) {
            statement.C(4);
        } else {
            statement.X(4, rts.longValue());
        }
        String p1 = o7AnalyticsEvent.p1;
        if (p1 == null) {
            statement.C(5);
        } else {
            statement.q(5, p1);
        }
        String p2 = o7AnalyticsEvent.p2;
        if (p2 == null) {
            statement.C(6);
        } else {
            statement.q(6, p2);
        }
        Long p3 = o7AnalyticsEvent.p3;
        if (p3 == null) {
            statement.C(7);
        } else {
            statement.X(7, p3.longValue());
        }
        Long p4 = o7AnalyticsEvent.p4;
        if (p4 == null) {
            statement.C(8);
        } else {
            statement.X(8, p4.longValue());
        }
        String p5 = o7AnalyticsEvent.p5;
        if (p5 == null) {
            statement.C(9);
        } else {
            statement.q(9, p5);
        }
        String data = o7AnalyticsEvent.data;
        if (data == null) {
            statement.C(10);
        } else {
            statement.q(10, data);
        }
        String reportingId = o7AnalyticsEvent.reportingId;
        if (reportingId == null) {
            statement.C(11);
        } else {
            statement.q(11, reportingId);
        }
        Long res = o7AnalyticsEvent.res;
        if (res == null) {
            statement.C(12);
        } else {
            statement.X(12, res.longValue());
        }
        // appVersion, sid, wifi and rtzo are bound without a null branch, unlike the optional
        // columns.
        statement.q(13, o7AnalyticsEvent.appVersion);
        statement.X(14, o7AnalyticsEvent.sid);
        Long usid = o7AnalyticsEvent.usid;
        if (usid == null) {
            statement.C(15);
        } else {
            statement.X(15, usid.longValue());
        }
        statement.X(16, o7AnalyticsEvent.wifi);
        statement.X(17, o7AnalyticsEvent.rtzo);
        Boolean ode = o7AnalyticsEvent.oDE;
        // oDE has three states. Null is stored as NULL, and otherwise true is stored as 1 and
        // false as 0.
        Integer odeValue = ode == null ? null : Integer.valueOf(ode.booleanValue() ? 1 : 0);
        if (odeValue == null) {
            statement.C(18);
        } else {
            statement.X(18, odeValue.intValue());
        }
        // immediate is a plain boolean, so it is never NULL and is always stored as 1 or 0.
        statement.X(19, o7AnalyticsEvent.immediate ? 1L : 0L);
    }

    public EventInsertionAdapter(q_2 database) {
        super(database);
    }
}
