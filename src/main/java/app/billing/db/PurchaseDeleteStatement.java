package app.billing.db;

import androidx.annotation.NonNull;

import persistence.Migrations;
import persistence.SharedStatement;

public final class PurchaseDeleteStatement extends SharedStatement {

    @NonNull
    @Override // persistence.SharedStatement
    public final String createQuery() {
        // Deletes one purchase row. The caller binds the id as parameter 1.
        return "DELETE FROM purchases WHERE id = ?";
    }

    public PurchaseDeleteStatement(Migrations migrations) {
        super(migrations);
    }
}
