/*
 * Room shared statement that changes only the prS column of one purchases row; prS is bound first
 * and the row id second.
 */
package app.billing.db;

import androidx.annotation.NonNull;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class PurchaseStateUpdateStatement extends SharedSQLiteStatement {

    @NonNull
    @Override // persistence.SharedSQLiteStatement
    public final String createQuery() {
        return "UPDATE purchases SET prS = ? WHERE id = ?";
    }

    public PurchaseStateUpdateStatement(RoomDatabase migrations) {
        super(migrations);
    }
}
