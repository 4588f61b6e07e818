/*
 * Shared constants: a prefixed log tag and the three SQLite side-file suffixes.
 */
package work.db

import androidx.work.Logger

object WorkDbPaths {
    val TAG = Logger.tagWithPrefix("WrkDbPathHelper")

    val SUFFIXES = arrayOf("-journal", "-shm", "-wal")
}
