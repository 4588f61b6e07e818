/*
 * Writes one Purchase through the DAO inside a transaction, with kind choosing between the DAO's
 * update adapter and its insert adapter. The update path returns Unit and the insert path returns
 * the new row id as a Long.
 */
package app.billing.db;

import com.ixtenix.felis.billing.core.database.Purchase;

import java.util.concurrent.Callable;

import kotlin.Unit;
import persistence.Migrations;
import sqlite.SqlStatement;

public final class PurchaseInsertTask implements Callable {

    /**
     * 0 selects the update branch; every other value selects insert.
     */
    public final int kind;
    public final PurchaseDao_Impl owner;
    public final Purchase purchase;

    public PurchaseInsertTask(PurchaseDao_Impl purchaseDao_Impl, Purchase purchase, int i) {
        this.kind = i;
        this.owner = purchaseDao_Impl;
        this.purchase = purchase;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0:
                PurchaseDao_Impl purchaseDao_Impl = this.owner;
                Migrations migrations = purchaseDao_Impl.database;
                migrations.beginTransaction();
                try {
                    PurchaseUpdateAdapter purchaseUpdateAdapter = purchaseDao_Impl.updateAdapter;
                    Purchase purchase = this.purchase;
                    // The adapter statement is acquired inside the transaction and released in its
                    // own finally, before the transaction is marked successful or ended.
                    SqlStatement acquire = purchaseUpdateAdapter.acquire();
                    try {
                        purchaseUpdateAdapter.bind(acquire, purchase);
                        acquire.executeUpdateDelete();
                    } finally {
                        purchaseUpdateAdapter.release(acquire);
                    }
                    // Reached only when the update did not throw; otherwise endTransaction runs
                    // without it and the change is rolled back.
                    migrations.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    migrations.endTransaction();
                }
            default:
                PurchaseDao_Impl purchaseDao_Impl2 = this.owner;
                Migrations migrations2 = purchaseDao_Impl2.database;
                migrations2.beginTransaction();
                try {
                    PurchaseInsertAdapter purchaseInsertAdapter = purchaseDao_Impl2.insertAdapter;
                    Purchase purchase2 = this.purchase;
                    SqlStatement acquire2 = purchaseInsertAdapter.acquire();
                    long executeInsert;
                    try {
                        purchaseInsertAdapter.bind(acquire2, purchase2);
                        // executeInsert returns the rowid of the inserted row, or -1 if the insert
                        // fails, and that value becomes the task's result.
                        executeInsert = acquire2.executeInsert();
                    } finally {
                        purchaseInsertAdapter.release(acquire2);
                    }
                    Long valueOf = Long.valueOf(executeInsert);
                    migrations2.setTransactionSuccessful();
                    return valueOf;
                } finally {
                    migrations2.endTransaction();
                }
        }
    }
}
