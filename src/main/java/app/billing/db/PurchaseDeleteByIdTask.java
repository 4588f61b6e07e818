/*
 * Deletes one purchases row by id, using the DAO's shared delete statement inside a transaction,
 * and returns Unit.
 */
package app.billing.db;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

import kotlin.Unit;
import persistence.Migrations;
import persistence.SharedStatement;
import sqlite.SqlStatement;

public final class PurchaseDeleteByIdTask implements Callable {

    public final PurchaseDao_Impl owner;

    public final long id;

    public PurchaseDeleteByIdTask(PurchaseDao_Impl purchaseDao_Impl, long j) {
        this.owner = purchaseDao_Impl;
        this.id = j;
    }

    @Override // java.util.concurrent.Callable
    @NonNull
    public final Object call() {
        PurchaseDao_Impl purchaseDao_Impl = this.owner;
        SharedStatement sharedStatement = purchaseDao_Impl.deleteAdapter;
        Migrations migrations = purchaseDao_Impl.database;
        // The statement is acquired and its single placeholder bound before the transaction opens;
        // the outer finally hands it back to the shared statement whatever happens.
        SqlStatement acquire = sharedStatement.acquire();
        acquire.bindLong(1, this.id);
        try {
            migrations.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                // Marked successful only after the delete has run, so if it throws, endTransaction
                // rolls the deletion back.
                migrations.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                migrations.endTransaction();
            }
        } finally {
            sharedStatement.release(acquire);
        }
    }
}
