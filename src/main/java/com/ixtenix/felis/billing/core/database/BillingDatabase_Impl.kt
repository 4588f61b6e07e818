/*
 * Concrete Room database at schema version 2 holding one table, purchases. createOpenHelper builds
 * a RoomOpenHelper delegate that creates the table and its indices on first open, checks the live
 * schema against an expected description, and drops the table before a destructive migration. It
 * then passes that callback to the configured SQLite open helper factory. Registered RoomDatabase
 * callbacks are notified on create, open and destructive drop. The DAO is created lazily and
 * cached, and clearAllTables deletes rows inside a transaction.
 */
package com.ixtenix.felis.billing.core.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.billing.db.PurchaseDao
import app.billing.db.PurchaseDao_Impl
import java.util.Collections

@Suppress("ClassName", "unused", "SpellCheckingInspection")
class BillingDatabase_Impl : BillingDatabase() {
    /**
     * Volatile so the unlocked first read in purchaseDao sees an instance published by another
     * thread inside the synchronized block.
     */
    @Volatile
    private var purchaseDaoInstance: PurchaseDao_Impl? = null

    protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Room compares this version, 2, with the stored database version to decide whether to
        // create, migrate or simply open.
        val _openCallback: RoomOpenHelper = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(2) {
            override fun createAllTables(db: SupportSQLiteDatabase): Unit {
                // These short column names must match both Purchase's Json names and the expected
                // columns in onValidateSchema; id autoincrements, so new rows get increasing keys.
                db.execSQL("CREATE TABLE IF NOT EXISTS `purchases` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pId` TEXT NOT NULL, `tId` TEXT, `t` TEXT NOT NULL, `p` TEXT, `prS` INTEGER NOT NULL, `vS` INTEGER NOT NULL, `vD` TEXT, `iP` INTEGER NOT NULL, `c` TEXT)")
                // The three indices on pId alone, pId with t, and pId with prS must also appear in
                // the expected index set, or validation fails.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_purchases_pId` ON `purchases` (`pId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_purchases_pId_t` ON `purchases` (`pId`, `t`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_purchases_pId_prS` ON `purchases` (`pId`, `prS`)")
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // Records the schema identity hash, which must equal the identity hash given to
                // RoomOpenHelper below for later opens to pass Room's check.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8574c5163e5c1d503eb47cfd7b1a3dd6')")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase): Unit {
                // Only purchases is dropped and room_master_table is kept; registered callbacks
                // are then told of the destructive migration.
                db.execSQL("DROP TABLE IF EXISTS `purchases`")
                val _callbacks: List<RoomDatabase.Callback>? = this@BillingDatabase_Impl.mCallbacks
                if (_callbacks != null) {
                    for (_callback: RoomDatabase.Callback in _callbacks) {
                        _callback.onDestructiveMigration(db)
                    }
                }
            }

            override fun onCreate(db: SupportSQLiteDatabase): Unit {
                val _callbacks: List<RoomDatabase.Callback>? = this@BillingDatabase_Impl.mCallbacks
                if (_callbacks != null) {
                    for (_callback: RoomDatabase.Callback in _callbacks) {
                        _callback.onCreate(db)
                    }
                }
            }

            override fun onOpen(db: SupportSQLiteDatabase): Unit {
                // The opened connection is stored before invalidation tracking starts and before
                // callbacks run, so both see an open database.
                this@BillingDatabase_Impl.mDatabase = db
                this@BillingDatabase_Impl.internalInitInvalidationTracker(db)
                val _callbacks: List<RoomDatabase.Callback>? = this@BillingDatabase_Impl.mCallbacks
                if (_callbacks != null) {
                    for (_callback: RoomDatabase.Callback in _callbacks) {
                        _callback.onOpen(db)
                    }
                }
            }

            override fun onPreMigrate(db: SupportSQLiteDatabase): Unit {
                // Runs before any migration; this schema creates no FTS tables, so there are no
                // sync triggers of its own to remove.
                dropFtsSyncTriggers(db)
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                // Expected schema: ten columns with type, not-null flag and primary key position
                // (1 only for id), no defaults, no foreign keys and three ascending indices.
                val _columnsPurchases: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(10)
                _columnsPurchases.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
                _columnsPurchases.put("pId", TableInfo.Column("pId", "TEXT", true, 0, null, 1))
                _columnsPurchases.put("tId", TableInfo.Column("tId", "TEXT", false, 0, null, 1))
                _columnsPurchases.put("t", TableInfo.Column("t", "TEXT", true, 0, null, 1))
                _columnsPurchases.put("p", TableInfo.Column("p", "TEXT", false, 0, null, 1))
                _columnsPurchases.put("prS", TableInfo.Column("prS", "INTEGER", true, 0, null, 1))
                _columnsPurchases.put("vS", TableInfo.Column("vS", "INTEGER", true, 0, null, 1))
                _columnsPurchases.put("vD", TableInfo.Column("vD", "TEXT", false, 0, null, 1))
                _columnsPurchases.put("iP", TableInfo.Column("iP", "INTEGER", true, 0, null, 1))
                _columnsPurchases.put("c", TableInfo.Column("c", "TEXT", false, 0, null, 1))
                val _foreignKeysPurchases: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                val _indicesPurchases: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(3)
                _indicesPurchases.add(TableInfo.Index("index_purchases_pId", false, listOf("pId"), listOf("ASC")))
                _indicesPurchases.add(TableInfo.Index("index_purchases_pId_t", false, listOf("pId", "t"), listOf("ASC", "ASC")))
                _indicesPurchases.add(TableInfo.Index("index_purchases_pId_prS", false, listOf("pId", "prS"), listOf("ASC", "ASC")))
                val _infoPurchases: TableInfo = TableInfo("purchases", _columnsPurchases, _foreignKeysPurchases, _indicesPurchases)
                val _existingPurchases: TableInfo = TableInfo.read(db, "purchases")
                // Any difference in columns, keys or indices yields a failed result whose message
                // lists both the expected and the found table, and Room treats that as a failed
                // schema check.
                if (!_infoPurchases.equals(_existingPurchases)) {
                    return RoomOpenHelper.ValidationResult(false, "purchases(com.ixtenix.felis.billing.core.database.Purchase).\n"
                            + " Expected:\n" + _infoPurchases + "\n" + " Found:\n" + _existingPurchases)
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, "8574c5163e5c1d503eb47cfd7b1a3dd6", "bcd94951106f23f4741afb5a3e9c469d")
        val _sqliteConfig: SupportSQLiteOpenHelper.Configuration.Builder =
            SupportSQLiteOpenHelper.Configuration.builder(config.context)
        _sqliteConfig.name(config.name)
        _sqliteConfig.callback(_openCallback)
        return config.sqliteOpenHelperFactory.create(_sqliteConfig.build())
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        // Tracks changes on the purchases table only, with no shadow tables and no views.
        return InvalidationTracker(this, HashMap<String, String>(0), HashMap<String, Set<String>>(0), "purchases")
    }

    override fun clearAllTables() {
        // Deletes every row but keeps the table and its indices, all within one transaction.
        runInTransaction(Runnable {
            openHelper.writableDatabase.execSQL("DELETE FROM `purchases`")
        })
    }

    override fun getAutoMigrations(
        autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>
    ): List<Migration> {
        // No auto migrations are declared, so moving past version 2 relies on migrations supplied
        // through the configuration.
        return ArrayList()
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        return HashSet()
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
        // PurchaseDao is registered with an empty list of required type converters.
        _typeConvertersMap.put(PurchaseDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    public override fun purchaseDao(): PurchaseDao {
        // Double-checked locking: fast path without the lock, then a recheck inside synchronized
        // so concurrent first calls create only one PurchaseDao_Impl.
        if (purchaseDaoInstance != null) {
            return purchaseDaoInstance!!
        } else {
            synchronized(this) {
                if(purchaseDaoInstance == null) {
                    purchaseDaoInstance = PurchaseDao_Impl(this)
                }
                return purchaseDaoInstance!!
            }
        }
    }
}
