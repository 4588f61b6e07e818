/*
 * Executes a prepared Room query against the billing database and returns at most one Purchase:
 * the first result row mapped field by field, or null when nothing matches. Extra rows are not
 * read. Both the database and the JSON converter come from the owning DAO, and the query is
 * released at the end, so each instance is for one call only.
 */
package app.billing.db;

import android.database.Cursor;

import com.ixtenix.felis.billing.core.database.BillingDatabase_Impl;
import com.ixtenix.felis.billing.core.database.Purchase;

import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

public final class SinglePurchaseQuery implements Callable {

    public final PurchaseDao_Impl owner;
    public final RoomSQLiteQuery query;

    public SinglePurchaseQuery(PurchaseDao_Impl purchaseDao_Impl, RoomSQLiteQuery sqlQuery) {
        this.owner = purchaseDao_Impl;
        this.query = sqlQuery;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        PurchaseDao_Impl purchaseDao_Impl = this.owner;
        BillingDatabase_Impl migrations = purchaseDao_Impl.database;
        PurchaseConverter purchaseConverter = purchaseDao_Impl.converter;
        RoomSQLiteQuery sqlQuery = this.query;
        Cursor query = DBUtil.query(migrations, sqlQuery, false);
        try {
            // Resolving indices by name up front means a missing column throws
            // IllegalArgumentException before any row is examined, even for an empty result.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "pId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "tId");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "t");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "p");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "prS");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "vS");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "vD");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "iP");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "c");
            Purchase purchase = null;
            // With no rows this is false and null is returned.
            if (query.moveToFirst()) {
                long j = query.getLong(columnIndexOrThrow);
                String string = query.getString(columnIndexOrThrow2);
                // Columns tId, p, vD and c are null-checked; pId, t, prS, vS and iP are read
                // without a check.
                String string2 = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                String string3 = query.getString(columnIndexOrThrow4);
                String string4 = query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5);
                // prS and vS hold ordinals, which the converter's static helpers map back to
                // ProcessorState and VerificationState.
                ProcessorState processorStateFromOrdinal = PurchaseConverter.processorStateFromOrdinal(query.getInt(columnIndexOrThrow6));
                VerificationState verificationStateFromOrdinal = PurchaseConverter.verificationStateFromOrdinal(query.getInt(columnIndexOrThrow7));
                purchaseConverter.getClass();
                // iP is treated as a boolean, 0 being false and anything else true; vD goes
                // through fromJson, including when it is null.
                purchase = new Purchase(j, string, string2, string3, string4, processorStateFromOrdinal, verificationStateFromOrdinal, purchaseConverter.fromJson(query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8)), query.getInt(columnIndexOrThrow9) != 0, query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10));
            }
            return purchase;
        } finally {
            // Runs on success and on failure alike, so the cursor is closed before the call
            // returns or throws.
            query.close();
            sqlQuery.release();
        }
    }
}
