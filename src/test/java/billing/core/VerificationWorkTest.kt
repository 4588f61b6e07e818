package billing.core

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.billing.db.VerificationState
import app.component.BillingComponent
import app.component2.AppComponent
import app.di3.BillingBindingFactory
import app.di3.CoroutineScopeProvider
import app.engine.EngineMessengerImpl
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.StoreStandIn
import com.ixtenix.felis.billing.api.BillingDelegate
import com.ixtenix.felis.billing.api.FelisBillingInitProvider
import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.api.InAppProductImpl
import com.ixtenix.felis.core.FelisInitProvider
import com.unity3d.player.UnityPlayer
import dagger.internal.InstanceFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowNetworkCapabilities
import start.LocalBackend
import start.laterRunOnline

/**
 * Receipt verification as the program runs it: the billing graph from FelisBillingInitProvider
 * queues the VerificationBackgroundWorker, WorkManager runs it after its delay on a validated
 * network, and the receipt goes to a local backend reached through the stored base-URL setting.
 * The backend's remote config does not know the user as paying.
 */
@RunWith(RobolectricTestRunner::class)
class VerificationWorkTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val backend = LocalBackend("""{"clientCountryCode":"SI","gts":5}""",
        mapOf("/rest/receipts/v2/users" to """{"responseCode":200,"rVD":{"pI":{"mSIRA":0.99,"mSIAAs":0.99},"r":null}}"""))
    private val server = backend.server
    private val gems = InAppProductImpl("gems", InAppProduct.InAppProductType.Consumable)

    @Before
    fun start() {
        StoreStandIn.clear()
        StoreStandIn.products.add(ProductDetails("gems", BillingClient.ProductType.INAPP,
            ProductDetails.OneTimePurchaseOfferDetails("0.99 €", 990_000, "EUR")))
        laterRunOnline(app, server)
        // A validated network, which WorkManager's CONNECTED constraint needs.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // WorkManager as the manifest's startup provider makes it, in the app's default process.
        // WorkManager keeps its first instance in a static for the JVM's life: each test sets one of its own app.
        ShadowApplication.setProcessName(app.packageName)
        app.applicationInfo.processName = app.packageName
        val work = androidx.work.Configuration.Builder().build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, work, WorkManagerTaskExecutor(work.taskExecutor)))
        Robolectric.buildContentProvider(FelisBillingInitProvider::class.java).create()
        Robolectric.buildContentProvider(FelisInitProvider::class.java).create()
    }

    @After
    fun stop() {
        server.shutdown()
        WorkManagerImpl.setDelegate(null)
    }

    /** Lets the looper clock and real time pass (WorkManager's 11 s delay reads both) until [done]. */
    private fun runUntil(done: () -> Boolean) {
        for (second in 1..300) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
            if (done()) return
            Thread.sleep(100)
        }
        throw AssertionError("not done; verification work: ${WorkManager.getInstance(app).getWorkInfosForUniqueWork("verification").get()}")
    }

    private fun receipt(): String = generateSequence { server.takeRequest(1, TimeUnit.SECONDS) }
        .first { it.requestUrl!!.encodedPath == "/rest/receipts/v2/users" }.also { assertEquals("POST", it.method) }.body.readUtf8()

    /** The config is asked again for the verification. */
    private fun configAskedForTheVerification() = runUntil { backend.requests.any { "gRT=IapVerify" in it } }

    @Test
    fun aBoughtPurchaseIsVerifiedByTheBackendAndTheResultStoredAndKeepsTheUserPaid() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        val activity = controller.get()
        // The engine's billing binding as MainActivityComponent makes it while the activity is created, over the engine stand-in.
        UnityPlayer.messages.clear()
        val engine = start.engineStandIn
        val messenger = EngineMessengerImpl(engine, AppComponent.getInstance().getConfig(), activity,
            CoroutineScopeProvider.SingletonHolder.instance.get() as CoroutineScope).apply { onEngineReady(); onLifecycleReady() }
        val binding = BillingBindingFactory(InstanceFactory.create(activity.lifecycle), InstanceFactory.create(activity), InstanceFactory.create(messenger)).get()
        controller.start().resume()
        BillingDelegate.queryProducts(listOf(gems))
        // Products loaded: with no store history the paid-user restore is recorded as done at once.
        val preferences = BillingComponent.instance.preferencesProvider.get()
        runUntil { runBlocking { preferences.isPaidUserRestoreCompleted() } }
        StoreStandIn.nextPurchase = Purchase("""{"productId":"gems","purchaseToken":"t1","orderId":"GPA.t1","purchaseState":1}""", "sig")
        assertTrue(BillingDelegate.purchase(activity, gems))

        val purchases = BillingComponent.instance.purchaseRepositoryProvider.get()
        runUntil { runBlocking { purchases.syncPurchases() }.any { it.verificationState != VerificationState.Unverified } }

        assertTrue(receipt().contains("\"id\":\"t1\""))
        val stored = runBlocking { purchases.syncPurchases() }.single()
        assertEquals(true, stored.verificationData?.isValid)
        assertEquals(0.99, stored.verificationData!!.purchasePrice!!.price, 1e-9)
        val history = BillingComponent.instance.historyRepositoryProvider.get()
        runUntil { runBlocking { history.getPurchaseHistoryRecords() }.any { it.purchase.token == "t1" } }
        // The config fetched again after the verification has no paying flag: the stored purchase keeps the user paid.
        configAskedForTheVerification()
        val paid = { synchronized(UnityPlayer.messages) { UnityPlayer.messages.filter { it.method == "_OnPaidUserStatusChanged" }.map { it.message } } }
        runUntil { BillingComponent.instance.paidUserProvider.get().ignoreConfigUpdate || "false" in paid() }
        assertEquals(listOf("true"), paid())
        assertTrue(binding.isPaidUser())
    }

    @Test
    fun aValidReceiptInTheStoreHistoryRestoresThePaidUserOnce() {
        StoreStandIn.history.add(PurchaseHistoryRecord("old1", listOf("gems")))
        val preferences = BillingComponent.instance.preferencesProvider.get()

        BillingDelegate.queryProducts(listOf(gems))
        runUntil { runBlocking { preferences.isPaidUserRestoreCompleted() } }

        val receipt = receipt()
        assertTrue(receipt.contains("\"id\":\"old1\"") && receipt.contains("\"rFH\":true"))
        configAskedForTheVerification()
    }
}
