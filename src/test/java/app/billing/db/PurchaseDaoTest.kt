/*
 * Runs PurchaseDao on a Room BillingDatabase built with the app's file name and
 * destructive-migration fallback, closed after each test. Rows come from the purchase helper,
 * which varies only product id, token and processor state; the ids that insert returns are then
 * used to look rows up, change their states or delete them. The tests check that the states
 * written come back unchanged, that lookups by product return the newest matching row, and that
 * update and delete touch only the rows asked for.
 */
package app.billing.db

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.ixtenix.felis.billing.core.database.BillingDatabase
import com.ixtenix.felis.billing.core.database.Purchase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseDaoTest {

    // Built as BillingDatabaseProvider builds it
    private val database = Room.databaseBuilder(ApplicationProvider.getApplicationContext(),
        BillingDatabase::class.java, "felis_billing.db").fallbackToDestructiveMigration().build()
    private val dao = database.purchaseDao()

    /**
     * Every row starts with id 0, payload "payload", Unverified and an order id of GPA. plus the
     * token.
     */
    private fun purchase(id: String, token: String, state: ProcessorState = ProcessorState.BuyCompleted) =
        Purchase(0, id, "GPA.$token", token, "payload", state, VerificationState.Unverified, null, false, null)

    @After
    fun close() = database.close()

    @Test
    fun insertAllInsertsAndStatesRoundTripAsOrdinals() = runBlocking {
        dao.insertAll(arrayListOf(purchase("gems", "t1"), purchase("vip", "t2", ProcessorState.BuyPending)))

        val stored = dao.getAll()
        assertEquals(listOf("gems", "vip"), stored.map { it.productId })
        // The state written, BuyPending, must come back unchanged through a lookup by product and
        // token.
        assertEquals(ProcessorState.BuyPending, dao.findByProductAndToken("vip", "t2")!!.processorState)
        assertTrue(dao.hasVerificationState(VerificationState.Unverified))
    }

    @Test
    fun insertReturnsRowIdAndLookupsPickNewestRow() = runBlocking {
        val first = dao.insert(purchase("gems", "t1"))
        val second = dao.insert(purchase("gems", "t2"))
        // Row ids grow with each insert, which is what makes the second row the newest one.
        assertTrue(second > first)

        // Both rows are BuyCompleted, so the newest, t2, wins; once it moves to ConfirmedOnStore,
        // only t1 still matches.
        assertEquals("t2", dao.findByProductAndState("gems", ProcessorState.BuyCompleted)!!.token)
        assertEquals(1, dao.updateProcessorState(second, ProcessorState.ConfirmedOnStore))
        assertEquals("t1", dao.findByProductAndState("gems", ProcessorState.BuyCompleted)!!.token)
        assertEquals(1, dao.updateVerificationState(first, VerificationState.Verified))
        assertEquals(VerificationState.Verified, dao.findById(first)!!.verificationState)
        // Update methods return the number of rows changed: 1 for an existing id, and 0 for id 99,
        // which no row has.
        assertEquals(0, dao.updateProcessorState(99, ProcessorState.Expired))
    }

    @Test
    fun updateRewritesRowAndDeleteRemovesOnlyGivenRows() = runBlocking {
        val id = dao.insert(purchase("gems", "t1"))
        dao.insert(purchase("vip", "t2"))
        dao.update(dao.findById(id)!!.copy(payload = "new"))
        assertEquals("new", dao.findByProductId("gems")!!.payload)

        dao.delete(listOf(dao.findById(id)!!))
        assertNull(dao.findById(id))
        assertEquals(listOf("vip"), dao.getAll().map { it.productId })
        // Deleting an id that no row has is not an error and leaves the vip row in place.
        dao.deleteById(12345)
        assertFalse(dao.getAll().isEmpty())
    }
}
