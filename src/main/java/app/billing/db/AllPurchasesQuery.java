/*
 * Runs a prepared Room query against the billing database and maps every row of the result into a
 * Purchase, returning them all in an ArrayList. The owning DAO supplies both the database and the
 * converter used for the JSON-backed vD column. The query object is released when the call ends,
 * so each instance is meant to be called once.
 */
package app.billing.db;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.ixtenix.felis.billing.core.database.BillingDatabase_Impl;
import com.ixtenix.felis.billing.core.database.Purchase;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

public final class AllPurchasesQuery implements Callable {

    public final PurchaseDao_Impl owner;
    public final RoomSQLiteQuery query;

    public AllPurchasesQuery(PurchaseDao_Impl purchaseDao_Impl, RoomSQLiteQuery sqlQuery) {
        this.owner = purchaseDao_Impl;
        this.query = sqlQuery;
    }

    @Override // java.util.concurrent.Callable
    @NonNull
    public final Object call() {
        PurchaseDao_Impl purchaseDao_Impl = this.owner;
        BillingDatabase_Impl migrations = purchaseDao_Impl.database;
        PurchaseConverter purchaseConverter = purchaseDao_Impl.converter;
        RoomSQLiteQuery sqlQuery = this.query;
        Cursor query = DBUtil.query(migrations, sqlQuery, false);
        try {
            // Column positions are resolved by name once, before the loop; a result missing any of
            // these ten columns throws IllegalArgumentException before any row is read.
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
            // Sized to the row count, so an empty result yields an empty list rather than null.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                long j = query.getLong(columnIndexOrThrow);
                String string = query.getString(columnIndexOrThrow2);
                // tId, p, vD and c are checked with isNull and may become null; pId and t are read
                // without that check.
                String string2 = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                String string3 = query.getString(columnIndexOrThrow4);
                String string4 = query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5);
                // prS and vS are stored as enum ordinals and mapped back through the converter's
                // static helpers.
                ProcessorState processorStateFromOrdinal = PurchaseConverter.processorStateFromOrdinal(query.getInt(columnIndexOrThrow6));
                VerificationState verificationStateFromOrdinal = PurchaseConverter.verificationStateFromOrdinal(query.getInt(columnIndexOrThrow7));
                purchaseConverter.getClass();
                // iP is stored as an integer: any nonzero value reads as true and 0 as false.
                boolean z = query.getInt(columnIndexOrThrow9) != 0;
                arrayList.add(new Purchase(j, string, string2, string3, string4, processorStateFromOrdinal, verificationStateFromOrdinal, purchaseConverter.fromJson(query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8)), z, query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10)));
            }
            return arrayList;
        } finally {
            // Closing the cursor and releasing the query happen even if mapping a row throws, so a
            // failed row does not leave the cursor open.
            query.close();
            sqlQuery.release();
        }
    }
}
