/*
 * Implements the Room database for the one o7_analytics_events table. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, validates and drops that table, then passes it to the
 * configured SQLite helper factory. Room uses createInvalidationTracker so that queries on the
 * table can be observed. When the database opens, the delegate first stores it and starts
 * invalidation tracking, then runs the registered callbacks. The DAO is built lazily once and then
 * shared, which a volatile field and a lock keep safe across threads.
 */
package com.ixtenix.felis.core.analytics.tracker.o7.database

import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsDao
import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsDaoImpl
import java.util.Collections
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

class FelisDatabase_Impl : FelisDatabase() {
    companion object {
        const val VERSION = 0
    }

    @Volatile
    @JvmField
    var analyticsEventsDaoImpl: O7AnalyticsEventsDaoImpl? = null

    override fun createInvalidationTracker(): InvalidationTracker {
        // Both maps are empty because there are no FTS shadow tables and no views, so the tracker
        // watches only o7_analytics_events.
        val shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
        val viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
        return InvalidationTracker(this, shadowTablesMap, viewTables, "o7_analytics_events")
    }

    override fun createOpenHelper(configuration: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // RoomOpenHelper compares delegate version 2 with the stored database version to decide
        // whether to create or migrate. It also compares the two strings passed after the delegate
        // with the identity hash stored in room_master_table.
        val openCallback: RoomOpenHelper = RoomOpenHelper(configuration, object : RoomOpenHelper.Delegate(2) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // The columns, types and NOT NULL flags here must match the expected columns in
                // onValidateSchema, or schema validation reports a mismatch.
                db.execSQL("CREATE TABLE IF NOT EXISTS `o7_analytics_events` (`seqNum` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gid` TEXT NOT NULL, `eid` TEXT NOT NULL, `rts` INTEGER, `p1` TEXT, `p2` TEXT, `p3` INTEGER, `p4` INTEGER, `p5` TEXT, `data` TEXT, `reportingId` TEXT, `res` INTEGER, `appVersion` TEXT NOT NULL, `sid` INTEGER NOT NULL, `usid` INTEGER, `wifi` INTEGER NOT NULL, `rtzo` INTEGER NOT NULL, `oDE` INTEGER, `immediate` INTEGER NOT NULL)")
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // The fixed id 42 with INSERT OR REPLACE keeps a single row here. The hash must
                // stay identical to the first string passed to RoomOpenHelper below.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f035bbac3f3ab6f0a6ba25f56b70172b')")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                // Room calls this for a destructive fallback, and it drops only the data table,
                // leaving room_master_table in place.
                db.execSQL("DROP TABLE IF EXISTS `o7_analytics_events`")
                val _versionCallback: Int = VERSION
                if (this@FelisDatabase_Impl.mCallbacks != null) {
                    val callbacks: Iterator<*> =
                        this@FelisDatabase_Impl.mCallbacks!!.iterator()
                    while (callbacks.hasNext()) {
                        // Callbacks take no action when the tables are dropped
                        callbacks.next() as RoomDatabase.Callback
                    }
                }
            }

            // Runs after createAllTables on a fresh database and forwards to each registered
            // RoomDatabase.Callback in list order.
            override fun onCreate(db: SupportSQLiteDatabase) {
                val _versionCallback: Int = VERSION
                if (this@FelisDatabase_Impl.mCallbacks != null) {
                    val callbacks: Iterator<*> =
                        this@FelisDatabase_Impl.mCallbacks!!.iterator()
                    while (callbacks.hasNext()) {
                        (callbacks.next() as RoomDatabase.Callback).onCreate(db)
                    }
                }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                val _versionCallback: Int = VERSION
                // The database is stored and tracking starts before the callbacks run, so a
                // callback that touches the database through this instance finds it ready.
                this@FelisDatabase_Impl.mDatabase = db
                this@FelisDatabase_Impl.internalInitInvalidationTracker(db)
                if (this@FelisDatabase_Impl.mCallbacks != null) {
                    val callbacks: Iterator<*> =
                        this@FelisDatabase_Impl.mCallbacks!!.iterator()
                    while (callbacks.hasNext()) {
                        (callbacks.next() as RoomDatabase.Callback).onOpen(db)
                    }
                }
            }

            override fun onPreMigrate(db: SupportSQLiteDatabase) {
                // Called before migrations run and removes any FTS sync triggers found in the
                // file.
                androidx.room.util.dropFtsSyncTriggers(db)
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                val _columnsOEventsM: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(19)
                // The arguments are name, declared type, NOT NULL flag, primary key position (1
                // for seqNum, 0 for every other column), default value (none) and the origin
                // marker that Room compares against.
                _columnsOEventsM.put("seqNum", TableInfo.Column("seqNum", "INTEGER", true, 1, null, 1))
                _columnsOEventsM.put("gid", TableInfo.Column("gid", "TEXT", true, 0, null, 1))
                _columnsOEventsM.put("eid", TableInfo.Column("eid", "TEXT", true, 0, null, 1))
                _columnsOEventsM.put("rts", TableInfo.Column("rts", "INTEGER", false, 0, null, 1))
                _columnsOEventsM.put("p1", TableInfo.Column("p1", "TEXT", false, 0, null, 1))
                _columnsOEventsM.put("p2", TableInfo.Column("p2", "TEXT", false, 0, null, 1))
                _columnsOEventsM.put("p3", TableInfo.Column("p3", "INTEGER", false, 0, null, 1))
                _columnsOEventsM.put("p4", TableInfo.Column("p4", "INTEGER", false, 0, null, 1))
                _columnsOEventsM.put("p5", TableInfo.Column("p5", "TEXT", false, 0, null, 1))
                _columnsOEventsM.put("data", TableInfo.Column("data", "TEXT", false, 0, null, 1))
                _columnsOEventsM.put("reportingId", TableInfo.Column("reportingId", "TEXT", false, 0, null, 1))
                _columnsOEventsM.put("res", TableInfo.Column("res", "INTEGER", false, 0, null, 1))
                _columnsOEventsM.put("appVersion", TableInfo.Column("appVersion", "TEXT", true, 0, null, 1))
                _columnsOEventsM.put("sid", TableInfo.Column("sid", "INTEGER", true, 0, null, 1))
                _columnsOEventsM.put("usid", TableInfo.Column("usid", "INTEGER", false, 0, null, 1))
                _columnsOEventsM.put("wifi", TableInfo.Column("wifi", "INTEGER", true, 0, null, 1))
                _columnsOEventsM.put("rtzo", TableInfo.Column("rtzo", "INTEGER", true, 0, null, 1))
                _columnsOEventsM.put("oDE", TableInfo.Column("oDE", "INTEGER", false, 0, null, 1))
                _columnsOEventsM.put("immediate", TableInfo.Column("immediate", "INTEGER", true, 0, null, 1))
                val _foreignKeysOEventsM: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                val _indicesOEventsM: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                val _infoOEventsM: TableInfo =
                    TableInfo("o7_analytics_events", _columnsOEventsM, _foreignKeysOEventsM, _indicesOEventsM)
                val _existingOEventsM: TableInfo =
                    TableInfo.read(db, "o7_analytics_events")
                // Any missing or extra column, or any difference in type, nullability or key
                // position, fails validation, and the message prints both the expected and the
                // found schema.
                if (_infoOEventsM != _existingOEventsM) {
                    return RoomOpenHelper.ValidationResult(false, "o7_analytics_events(com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEvent).\n Expected:\n"
                            + _infoOEventsM + "\n Found:\n" + _existingOEventsM)
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, "f035bbac3f3ab6f0a6ba25f56b70172b", "80b3b1a9c61f8fe3a1310f48a46af7b1")
        // Attaching the open callback lets the factory's helper route create, upgrade and open
        // through the delegate above.
        val builder: SupportSQLiteOpenHelper.Configuration.Builder =
            SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        builder.name(configuration.name)
        builder.callback(openCallback)
        val config: SupportSQLiteOpenHelper.Configuration = builder.build()
        return configuration.sqliteOpenHelperFactory.create(config)
    }

    override fun clearAllTables() {
        // Deletes only the rows, so the table and its schema remain. The writable database comes
        // from the open helper, which opens it if needed.
        openHelper.writableDatabase.execSQL("DELETE FROM `o7_analytics_events`")
    }

    /**
     * Together with getRequiredAutoMigrationSpecs, this returns an empty collection because the
     * schema declares no auto migrations and needs no AutoMigrationSpec.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec>): List<androidx.room.migration.Migration> {
        return ArrayList<androidx.room.migration.Migration>()
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out androidx.room.migration.AutoMigrationSpec>> {
        return HashSet<Class<out androidx.room.migration.AutoMigrationSpec>>()
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
        // The DAO needs no type converters, so its class maps to an empty list.
        _typeConvertersMap.put(O7AnalyticsEventsDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    override fun analyticsEventsDao(): O7AnalyticsEventsDao {
        // This is double-checked locking. The fast path skips the lock once the DAO exists, and
        // the second null check under the lock stops two threads from each building their own DAO.
        if (this.analyticsEventsDaoImpl != null) {
            return this.analyticsEventsDaoImpl!!
        } else {
            synchronized(this) {
                if (this.analyticsEventsDaoImpl == null) {
                    this.analyticsEventsDaoImpl = O7AnalyticsEventsDaoImpl(this)
                }
                return this.analyticsEventsDaoImpl!!
            }
        }
    }
}
