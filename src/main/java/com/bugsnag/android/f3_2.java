/*
 * Wraps a g3_2 thread record and writes it out by delegating toStream. The second constructor
 * turns a numeric state code from 1 to 7 into that state's name before building the record, so the
 * record stores the name, not the code.
 */
package com.bugsnag.android;

import androidx.annotation.NonNull;

public final class f3_2 implements s1_2.a_2 {
    public final g3_2 a;

    public f3_2(@NonNull g3_2 state, @NonNull Logger logger) {
        this.a = state;
    }

    public f3_2(String id, @NonNull String name, @NonNull ErrorType type, boolean errorReportingThread, @NonNull int stateCode, @NonNull x2_2 threadData, @NonNull Logger logger) {
        g3_2 threadState;
        String str;
        // Maps the numeric thread state to its name
        switch (stateCode) {
            case 1:
                str = "NEW";
                break;
            case 2:
                str = "BLOCKED";
                break;
            case 3:
                str = "RUNNABLE";
                break;
            case 4:
                str = "TERMINATED";
                break;
            case 5:
                str = "TIMED_WAITING";
                break;
            case 6:
                str = "WAITING";
                break;
            case 7:
                str = "UNKNOWN";
                break;
            default:
                // Codes outside 1 to 7 end here: throw null raises a NullPointerException, so no
                // object is built. For example, 3 yields "RUNNABLE", while 0 or 8 fail.
                throw null;
        }
        threadState = new g3_2(id, name, type, errorReportingThread, str, threadData);
        this.a = threadState;
    }

    @Override
    public final void toStream(@NonNull s1_2 stream) {
        this.a.toStream(stream);
    }
}
