package app.billing.db;

import androidx.annotation.NonNull;

import persistence.Migrations;
import persistence.SharedStatement;

public final class VerificationStateUpdateStatement extends SharedStatement {

    @NonNull
    @Override // persistence.SharedStatement
    public final String createQuery() {
        // Parameter 1 is the new vS value and parameter 2 the row id.
        return "UPDATE purchases SET vS = ? WHERE id = ?";
    }

    public VerificationStateUpdateStatement(Migrations migrations) {
        super(migrations);
    }
}
