/*
 * Room shared statement that sets both vS and vD on one purchases row; the parameters bind in the
 * order vS, vD, then id.
 */
package app.billing.db;

import androidx.annotation.NonNull;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class VerificationStateAndDataUpdateStatement extends SharedSQLiteStatement {

    @NonNull
    @Override // persistence.SharedSQLiteStatement
    public final String createQuery() {
        return "UPDATE purchases SET vS = ?, vD = ? WHERE id = ?";
    }

    public VerificationStateAndDataUpdateStatement(RoomDatabase migrations) {
        super(migrations);
    }
}
