/*
 * Room deletion adapter for Purchase entities that deletes the purchases row whose id matches each
 * object it is given.
 */
package app.billing.db;

import androidx.annotation.NonNull;

import com.ixtenix.felis.billing.core.database.Purchase;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PurchaseDeletionAdapter extends EntityDeletionOrUpdateAdapter<Object> {

    @NonNull
    @Override // persistence.EntityDeletionOrUpdateAdapter
    public final String createQuery() {
        return "DELETE FROM `purchases` WHERE `id` = ?";
    }

    @Override // persistence.EntityDeletionOrUpdateAdapter
    public final void bind(@NonNull SupportSQLiteStatement sqlStatement, @NonNull Object obj) {
        // The entity's getRowId() fills the only placeholder; passing anything other than a
        // Purchase throws ClassCastException.
        sqlStatement.bindLong(1, ((Purchase) obj).getRowId());
    }

    public PurchaseDeletionAdapter(RoomDatabase migrations) {
        super(migrations);
    }
}
