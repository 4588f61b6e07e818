package com.ixtenix.felis.core.analytics.tracker.o7.database

import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsDao
import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsDaoImpl
import java.util.Collections
import t3.h_2
import t3.n_2
import t3.q_2
import t3.u_2
import v3.d_2

class FelisDatabase_Impl : FelisDatabase() {
    companion object {
        const val VERSION = 0
    }

    @Volatile
    @JvmField
    var analyticsEventsDaoImpl: O7AnalyticsEventsDaoImpl? = null

    override fun d(): n_2 {
        val shadowTablesMap: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
        val viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
        // No shadow tables or views are tracked; o7_analytics_events is the only table passed.
        return n_2(this, shadowTablesMap, viewTables, "o7_analytics_events")
    }

    override fun e(configuration: h_2): x3.c_2 {
        val openCallback: u_2 = u_2(configuration, object : u_2.b_2(2) {
            override fun a(db: y3.c_2) {
                // IF NOT EXISTS makes a rerun harmless. AUTOINCREMENT means SQLite never reuses a
                // seqNum, so seqNum order is insertion order, which EventsTrimMigration relies on.
                db.p("CREATE TABLE IF NOT EXISTS `o7_analytics_events` (`seqNum` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gid` TEXT NOT NULL, `eid` TEXT NOT NULL, `rts` INTEGER, `p1` TEXT, `p2` TEXT, `p3` INTEGER, `p4` INTEGER, `p5` TEXT, `data` TEXT, `reportingId` TEXT, `res` INTEGER, `appVersion` TEXT NOT NULL, `sid` INTEGER NOT NULL, `usid` INTEGER, `wifi` INTEGER NOT NULL, `rtzo` INTEGER NOT NULL, `oDE` INTEGER, `immediate` INTEGER NOT NULL)")
                db.p("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // The fixed id 42 with INSERT OR REPLACE keeps a single row here. The hash must
                // stay identical to the first string passed to u_2 below.
                db.p("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f035bbac3f3ab6f0a6ba25f56b70172b')")
            }

            override fun b(db: y3.c_2) {
                // Every stored event is lost here and nothing is copied elsewhere first.
                db.p("DROP TABLE IF EXISTS `o7_analytics_events`")
                val _versionCallback: Int = VERSION
                if (this@FelisDatabase_Impl.g != null) {
                    val callbacks: java.util.Iterator<*> =
                        this@FelisDatabase_Impl.g!!.iterator()
                    while (callbacks.hasNext()) {
                        // Callbacks take no action when the tables are dropped
                        callbacks.next() as q_2.b_2
                    }
                }
            }

            // When g is null no callback runs.
            override fun c(db: y3.c_2) {
                val _versionCallback: Int = VERSION
                if (this@FelisDatabase_Impl.g != null) {
                    val callbacks: java.util.Iterator<*> =
                        this@FelisDatabase_Impl.g!!.iterator()
                    while (callbacks.hasNext()) {
                        (callbacks.next() as q_2.b_2).a(db)
                    }
                }
            }

            override fun d(db: y3.c_2) {
                val _versionCallback: Int = VERSION
                // a is assigned before k(db) and before any callback's b(db) is called.
                this@FelisDatabase_Impl.a = db
                this@FelisDatabase_Impl.k(db)
                if (this@FelisDatabase_Impl.g != null) {
                    val callbacks: java.util.Iterator<*> =
                        this@FelisDatabase_Impl.g!!.iterator()
                    while (callbacks.hasNext()) {
                        (callbacks.next() as q_2.b_2).b(db)
                    }
                }
            }

            override fun e(db: y3.c_2) {
                v3.b_2.a(db)
            }

            override fun f(db: y3.c_2): u_2.c_2 {
                // Capacity 19 equals the column count. Every entry must agree with the CREATE
                // TABLE above: the last flag is true exactly for the NOT NULL columns, and only
                // seqNum, the primary key, gets 1 as the first argument.
                val _columnsOEventsM: HashMap<String, d_2.a_2> = HashMap<String, d_2.a_2>(19)
                _columnsOEventsM.put("seqNum", d_2.a_2(1, 1, "seqNum", "INTEGER", null, true))
                _columnsOEventsM.put("gid", d_2.a_2(0, 1, "gid", "TEXT", null, true))
                _columnsOEventsM.put("eid", d_2.a_2(0, 1, "eid", "TEXT", null, true))
                _columnsOEventsM.put("rts", d_2.a_2(0, 1, "rts", "INTEGER", null, false))
                _columnsOEventsM.put("p1", d_2.a_2(0, 1, "p1", "TEXT", null, false))
                _columnsOEventsM.put("p2", d_2.a_2(0, 1, "p2", "TEXT", null, false))
                _columnsOEventsM.put("p3", d_2.a_2(0, 1, "p3", "INTEGER", null, false))
                _columnsOEventsM.put("p4", d_2.a_2(0, 1, "p4", "INTEGER", null, false))
                _columnsOEventsM.put("p5", d_2.a_2(0, 1, "p5", "TEXT", null, false))
                _columnsOEventsM.put("data", d_2.a_2(0, 1, "data", "TEXT", null, false))
                _columnsOEventsM.put("reportingId", d_2.a_2(0, 1, "reportingId", "TEXT", null, false))
                _columnsOEventsM.put("res", d_2.a_2(0, 1, "res", "INTEGER", null, false))
                _columnsOEventsM.put("appVersion", d_2.a_2(0, 1, "appVersion", "TEXT", null, true))
                _columnsOEventsM.put("sid", d_2.a_2(0, 1, "sid", "INTEGER", null, true))
                _columnsOEventsM.put("usid", d_2.a_2(0, 1, "usid", "INTEGER", null, false))
                _columnsOEventsM.put("wifi", d_2.a_2(0, 1, "wifi", "INTEGER", null, true))
                _columnsOEventsM.put("rtzo", d_2.a_2(0, 1, "rtzo", "INTEGER", null, true))
                _columnsOEventsM.put("oDE", d_2.a_2(0, 1, "oDE", "INTEGER", null, false))
                _columnsOEventsM.put("immediate", d_2.a_2(0, 1, "immediate", "INTEGER", null, true))
                val _foreignKeysOEventsM: HashSet<d_2.c_2> = HashSet<d_2.c_2>(0)
                val _indicesOEventsM: HashSet<d_2.e_2> = HashSet<d_2.e_2>(0)
                val _infoOEventsM: d_2 =
                    d_2("o7_analytics_events", _columnsOEventsM, _foreignKeysOEventsM, _indicesOEventsM)
                val _existingOEventsM: d_2 =
                    d_2.a(db, "o7_analytics_events")
                // Any difference in columns, foreign keys or indices fails the check, and both
                // descriptions go into the message. A match returns success with a null message.
                if (_infoOEventsM != _existingOEventsM) {
                    return u_2.c_2("o7_analytics_events(com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEvent).\n Expected:\n"
                            + _infoOEventsM + "\n Found:\n" + _existingOEventsM, false)
                }
                return u_2.c_2(null, true)
            }
        }, "f035bbac3f3ab6f0a6ba25f56b70172b", "80b3b1a9c61f8fe3a1310f48a46af7b1")
        val builder: x3.c_2.b_2.a_2 =
            x3.c_2.b_2.b_3.a(configuration.a)
        builder.b = configuration.b
        builder.c = openCallback
        val config: x3.c_2.b_2 = builder.a()
        return configuration.c.a(config)
    }

    /**
     * The specs are ignored and no automatic migrations are supplied.
     */
    override fun f(autoMigrationSpecs: LinkedHashMap<Class<Any>, *>): MutableList<*> {
        return ArrayList<u3.a_2>()
    }

    override fun h(): MutableSet<Class<Any>> {
        return HashSet<Class<Any>>()
    }

    override fun i(): MutableMap<Class<*>, MutableList<Class<*>>> {
        val _typeConvertersMap = HashMap<Class<*>, MutableList<Class<*>>>()
        _typeConvertersMap.put(O7AnalyticsEventsDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    /**
     * Double-checked locking: the first read skips the lock, and the second check under the lock
     * ensures racing threads create only one O7AnalyticsEventsDaoImpl.
     */
    override fun analyticsEventsDao(): O7AnalyticsEventsDao {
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
