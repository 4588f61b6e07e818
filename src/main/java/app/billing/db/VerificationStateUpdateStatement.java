/*
 * Room shared statement that sets only vS on one purchases row and leaves vD unchanged; the first
 * parameter is vS and the second is the id.
 */
package app.billing.db;

import androidx.annotation.NonNull;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class VerificationStateUpdateStatement extends SharedSQLiteStatement {

    @NonNull
    @Override // persistence.SharedSQLiteStatement
    public final String createQuery() {
        return "UPDATE purchases SET vS = ? WHERE id = ?";
    }

    public VerificationStateUpdateStatement(RoomDatabase migrations) {
        super(migrations);
    }
}
