package app.billing.db;

import androidx.annotation.NonNull;

import persistence.Migrations;
import persistence.SharedStatement;

public final class PurchaseStateUpdateStatement extends SharedStatement {

    @NonNull
    @Override // persistence.SharedStatement
    public final String createQuery() {
        // Parameter 1 is the new prS value and parameter 2 the row id, bound in that order.
        return "UPDATE purchases SET prS = ? WHERE id = ?";
    }

    public PurchaseStateUpdateStatement(Migrations migrations) {
        super(migrations);
    }
}
