/*
 * Supplies Room's shared statement for deleting a single purchases row; its one placeholder takes
 * the id, bound by whichever task acquires the statement.
 */
package app.billing.db;

import androidx.annotation.NonNull;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class PurchaseDeleteStatement extends SharedSQLiteStatement {

    @NonNull
    @Override // persistence.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM purchases WHERE id = ?";
    }

    public PurchaseDeleteStatement(RoomDatabase migrations) {
        super(migrations);
    }
}
