/*
 * Declares storage operations on work entries keyed by string ids. It covers inserting and
 * deleting specs, and reading or updating state, generation, run attempts, period start and
 * last-enqueued values. It also queries work by name, tag, unfinished or running status, expiry,
 * or eligibility at a given time. Most queries return untyped ArrayLists, so callers must cast the
 * elements themselves; getWorkInfosByIds instead returns an ObservableResult. incrementRunAttempts
 * and updateStateById return an Int whose meaning the implementation defines.
 */
package work.storage

import android.annotation.SuppressLint
import observable.ObservableResult
import work.WorkInfo

@SuppressLint("UnknownNullness")
public interface WorkDao {
    fun setData(id: String, data: androidx.work.c_2)

    public abstract fun getWorkCount(): Int

    public abstract fun delete(id: String)

    public abstract fun setPeriodStart(id: String, state: Long)

    public abstract fun getAllWork(): ArrayList<*>

    fun getUnfinishedWork(): ArrayList<*>

    public abstract fun deleteById(id: String)

    public abstract fun setGeneration(generation: Int, id: String)

    public abstract fun hasUnfinishedWork(): Boolean

    public abstract fun incrementRunAttempts(id: String, value: Long): Int

    fun getWorkIdsByName(name: String): ArrayList<*>

    fun getWorkIdsByTag(tag: String): ArrayList<*>

    fun getUnfinishedWorkWithIds(): ArrayList<*>

    fun getEligibleWorkForScheduling(currentTimeMillis: Long): ArrayList<*>

    fun getState(id: String): WorkInfo.WorkInfoState?

    fun getRunningWork(limit: Int): ArrayList<*>

    fun getWorkSpec(id: String): WorkSpec2?

    fun getRunAttemptCount(id: String): Int

    public abstract fun insertWorkSpec(workSpec: WorkSpec2)

    public abstract fun updateStateById(state: WorkInfo.WorkInfoState, id: String): Int

    public abstract fun getWorkInfosByIds(ids: List<*>): ObservableResult

    fun getGeneration(id: String): Int

    fun getWorkStatusPojoForName(name: String): ArrayList<*>

    fun getWorkStatusPojoForTag(tag: String): ArrayList<*>

    fun getMaxGeneration(id: String): Int

    fun getFinishedWorkCount(): Int

    public abstract fun setLastEnqueued(lastEnqueued: Int, id: String)

    fun getExpiredWork(): ArrayList<*>
}
