/*
 * Reads and writes work tags through the Room database: the query binds a work spec id and
 * collects distinct tag strings from a cursor, the single-tag insert runs the insertion adapter
 * inside a transaction, and the set-based insert hands off to the interface's default
 * implementation.
 */
package androidx.work.impl.model

import android.database.Cursor
import androidx.work.impl.WorkDatabase_Impl
import persistence.RoomSqlQuery
import queries.QueryUtils
import storage.SharedSqlStatement
import storage.WorkTag
import storage.WorkTagInsertionAdapter

class b_2(
    val database: WorkDatabase_Impl
): WorkTagDao {
    val b: WorkTagInsertionAdapter = WorkTagInsertionAdapter(database)

    init {
        SharedSqlStatement(database, 2)
    }

    override fun a(workSpecId: String?, tags: LinkedHashSet<String?>?) {
        WorkTagDao.DefaultImpls.insertTags(this, workSpecId, tags)
    }

    override fun b(id: String?): ArrayList<String?> {
        val statement = RoomSqlQuery.acquire(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?")
        // A null id binds SQL NULL, which an equality test never matches, so the result is then
        // empty.
        if (id == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, id)
        }
        database.checkThread()
        val cursor: Cursor = QueryUtils.query(database, statement, false)
        try {
            var list = ArrayList<String?>(cursor.getCount())
            while (cursor.moveToNext()) {
                var item: String?
                if (!cursor.isNull(0)) {
                    item = cursor.getString(0)
                    list.add(item)
                } else {
                    item = null
                    list.add(null)
                }
            }
            return list
        } finally {
            cursor.close()
            statement.release()
        }
    }

    override fun c(workTag: WorkTag) {
        database.checkThread()
        database.beginTransaction()
        try {
            b.insert(workTag)
            // Without this mark, endTransaction rolls the insert back, which is what happens when
            // insert throws.
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

}
