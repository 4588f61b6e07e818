package app.billing.db;

import androidx.annotation.NonNull;

import com.ixtenix.felis.billing.core.database.Purchase;

import persistence.EntityWriteAdapter;
import persistence.Migrations;
import sqlite.SqlStatement;

/**
 * Deletes by the purchase's rowId alone, bound to the single placeholder. The other fields are
 * ignored.
 */
public final class PurchaseDeletionAdapter extends EntityWriteAdapter {

    @NonNull
    @Override // persistence.EntityWriteAdapter
    public final String createQuery() {
        return "DELETE FROM `purchases` WHERE `id` = ?";
    }

    @Override // persistence.EntityWriteAdapter
    public final void bind(@NonNull SqlStatement sqlStatement, @NonNull Object obj) {
        sqlStatement.bindLong(1, ((Purchase) obj).rowId);
    }

    public PurchaseDeletionAdapter(Migrations migrations) {
        super(migrations);
    }
}
