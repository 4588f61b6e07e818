package app.billing.db;

import androidx.annotation.NonNull;

import persistence.Migrations;
import persistence.SharedStatement;

public final class VerificationStateAndDataUpdateStatement extends SharedStatement {

    @NonNull
    @Override // persistence.SharedStatement
    public final String createQuery() {
        // Binds vS as parameter 1, vD as 2 and the row id as 3. Both columns change in one
        // statement.
        return "UPDATE purchases SET vS = ?, vD = ? WHERE id = ?";
    }

    public VerificationStateAndDataUpdateStatement(Migrations migrations) {
        super(migrations);
    }
}
