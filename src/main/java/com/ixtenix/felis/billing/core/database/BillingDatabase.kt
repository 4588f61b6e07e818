/*
 * Abstract Room database whose only data access is through purchaseDao.
 */
package com.ixtenix.felis.billing.core.database

import androidx.room.RoomDatabase
import app.billing.db.PurchaseDao

abstract class BillingDatabase : RoomDatabase() {

    companion object {}

    abstract fun purchaseDao(): PurchaseDao
}
