/*
 * Drives the billing flow end to end through FelisBillingBinding, the way the engine calls it.
 * setUp rebuilds the app component, wraps its analytics in a recording proxy, installs a fresh
 * WorkManager, creates FelisBillingInitProvider and then an activity, messenger and binding, so
 * each test starts from a resumed activity with two seeded products. Tests seed StoreStandIn, call
 * the binding or BillingDelegate, then poll the main looper until the expected engine message,
 * started activity or queued work shows up. Because the store's lists, UnityPlayer.messages and
 * WorkManager's instance are static, setUp clears them and tearDown drops the WorkManager
 * delegate.
 */
package app.billing.support

import aas.AntiAddiction2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import aas.FelisAntiAddiction
import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.component.BillingComponent
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.di3.CoroutineScopeProvider
import app.engine.EngineMessengerImpl
import app.module.AppModule
import app.device.EnvironmentInfo
import dagger.internal.DelegateFactory
import dagger.internal.InstanceFactory
import java.lang.reflect.Proxy
import com.ixtenix.felis.core.networking.cache.StorageCache
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StoreStandIn
import com.ixtenix.felis.billing.api.BillingDelegate
import com.ixtenix.felis.billing.api.FelisBillingInitProvider
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import app.billing.db.VerificationState
import com.android.billingclient.api.PurchaseHistoryRecord
import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.core.database.Purchase as StoredPurchase
import com.ixtenix.felis.billing.core.domain.InAppProductDetails
import androidx.work.Configuration
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import app.navigation3.requireNavigation
import com.ixtenix.coloring.R
import com.ixtenix.felis.billing.api.InAppProductImpl
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.billing.db.ProcessorState
import com.google.common.util.concurrent.Futures
import java.util.concurrent.Executors
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The engine's billing jobs as the program runs them: FelisBillingInitProvider loads BillingDelegate
 * (GoogleBilling on the billing graph), FelisBillingBinding answers the engine, the Play store is
 * the stand-in, and the engine's messages are read from UnityPlayer.messages.
 */
@RunWith(RobolectricTestRunner::class)
class FelisBillingBindingTest {

    private lateinit var activity: FragmentActivity
    private lateinit var binding: FelisBillingBinding
    private lateinit var singleScope: CoroutineScope
    private lateinit var messenger: EngineMessengerImpl
    private lateinit var controller: org.robolectric.android.controller.ActivityController<FragmentActivity>
    /**
     * Written by the analytics proxy from whatever thread logs, hence the synchronized list and
     * the synchronized reads further down.
     */
    private val events = java.util.Collections.synchronizedList(mutableListOf<analytics4.AnalyticsEvent>())

    /** The binding as MainActivityComponent's BillingBindingFactory makes it. */
    private fun binding(antiAddiction: AntiAddiction2, lifecycle: Lifecycle = activity.lifecycle) = AppComponent.getInstance().let { component ->
        FelisBillingBinding(
            lifecycle, activity, singleScope, BillingDelegate, messenger, component.getAdConfig(),
            antiAddiction, component.getMainDispatcher(), component.getPreferences(),
        )
    }

    @Before
    fun setUp() {
        // StoreStandIn and UnityPlayer.messages are static, so whatever the previous test left is
        // cleared before anything is seeded.
        StoreStandIn.clear()
        UnityPlayer.messages.clear()
        StoreStandIn.products.add(product("gems", 0.99))
        StoreStandIn.products.add(product("removeads", 2.99))
        val app = ApplicationProvider.getApplicationContext<Application>()
        val component = AppComponentImpl(AppModule(), app, app)
        AppComponent.component = component
        // The app's analytics, with the events it is given recorded.
        val analytics = component.analytics.get()
        // Swaps the Lazy's delegate by reflection so every Analytics call goes through a proxy: an
        // AnalyticsEvent first argument is recorded, then the call is forwarded to the real
        // analytics fetched above.
        DelegateFactory::class.java.getDeclaredField("delegate").apply { isAccessible = true }.set(component.analytics,
            InstanceFactory.create(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(analytics3.Analytics::class.java)) { _, method, args ->
                (args?.firstOrNull() as? analytics4.AnalyticsEvent)?.let { events += it }
                // args is null for methods without parameters, so orEmpty keeps the spread valid.
                method.invoke(analytics, *args.orEmpty())
            } as analytics3.Analytics))
        // WorkManager as the app's start-up makes it; queued work waits for its delay and network.
        // WorkManager keeps its first instance in a static for the JVM's life: each test sets one of its own app.
        val work = Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build()
        // Setting the delegate makes this instance the one WorkManager.getInstance returns during
        // this test.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, work, WorkManagerTaskExecutor(work.taskExecutor)))
        Robolectric.buildContentProvider(FelisBillingInitProvider::class.java).create()

        // As in MainActivity, the binding is made while the activity is created and attaches on resume.
        controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        activity = controller.get()
        singleScope = CoroutineScopeProvider.SingletonHolder.instance.get() as CoroutineScope
        val engine = start.engineStandIn
        messenger = EngineMessengerImpl(engine, component.getConfig(), activity, singleScope)
        // The messenger is marked engine-ready and lifecycle-ready before any test sends messages
        // through it.
        messenger.onEngineReady()
        messenger.onLifecycleReady()
        binding = binding(FelisAntiAddiction)
        controller.start().resume()
    }

    @After
    fun tearDown() = WorkManagerImpl.setDelegate(null)

    /**
     * The price goes in as micros, price × 1 000 000 cut to a Long; for example, 0.99 gives 990
     * 000.
     */
    private fun product(id: String, price: Double) = ProductDetails(
        id, BillingClient.ProductType.INAPP,
        ProductDetails.OneTimePurchaseOfferDetails("$price €", (price * 1_000_000).toLong(), "EUR"),
    )

    /**
     * The default state 1 makes an owned purchase; state 4 makes the pending one the pending test
     * relies on.
     */
    private fun purchase(id: String, token: String, state: Int = 1) =
        Purchase("""{"productId":"$id","purchaseToken":"$token","orderId":"GPA.$token","purchaseState":$state}""", "sig")

    /**
     * Polls up to 250 times at 20 ms, about 5 s, idling the main looper each round so work posted
     * to it runs before done is checked.
     */
    private fun awaitTrue(what: String, done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("not $what")
    }

    /**
     * Synchronized on the list itself because the engine side may append to it while the test
     * reads.
     */
    private fun messages(method: String) = synchronized(UnityPlayer.messages) {
        UnityPlayer.messages.filter { it.method == method }.map { it.message }
    }

    /**
     * The same polling with 500 rounds, about 10 s; it returns the first message for method, and
     * on timeout the error lists every message the engine got.
     */
    private fun awaitMessage(method: String): String {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            messages(method).firstOrNull()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no $method; engine got ${UnityPlayer.messages}")
    }

    /** The queued unique work, run once as WorkManager's default worker factory would run it. */
    private fun runQueuedWork(name: String): ListenableWorker.Result {
        val app = ApplicationProvider.getApplicationContext<Application>()
        var info: WorkInfo? = null
        // Polls for the unique work by name; the worker is later run directly, so the delay and
        // network it would wait for in WorkManager never hold the test up.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            info = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().firstOrNull()
            if (info != null) return@repeat
            Thread.sleep(20)
        }
        val id = checkNotNull(info) { "no work $name" }.id
        // The spec's input is read on a separate thread because Room refuses queries on the main
        // thread, which is the thread Robolectric runs tests on.
        val executor = Executors.newSingleThreadExecutor()
        val input = executor.submit<androidx.work.Data> {
            WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(id.toString())!!.input
        }.get()
        // Run attempt and generation are 0, and the progress and foreground updaters complete at
        // once with empty futures.
        val params = WorkerParameters(
            id, input, info!!.tags, WorkerParameters.RuntimeExtras(), 0, 0, executor, WorkManagerTaskExecutor(executor),
            WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> Futures.immediateFuture(null) }, { _, _, _ -> Futures.immediateFuture(null) },
        )
        // WorkManager tags each request with its worker's class name, the only tag containing a
        // dot, and the default factory builds the worker from that name.
        val worker = WorkerFactory.getDefaultWorkerFactory().createWorkerWithDefaultFallback(app, info!!.tags.first { '.' in it }, params)
        return runBlocking { (worker as CoroutineWorker).doWork() }
    }

    /**
     * The store data the engine would send, naming both seeded products.
     */
    private val storeData = """[{"id":"gems","t":0},{"id":"removeads","t":1}]"""

    @Test
    fun startUpLoadsTheBillingGraphAndAnswersUnpaid() {
        assertTrue(binding.isStoreAvailable())
        assertFalse(binding.isPaidUser())
        assertTrue(binding.isSubscriptionCenterAvailable())
        // The purchase processor and the sync provider are expected to hand out one shared object.
        assertTrue(BillingComponent.instance.purchaseProcessorProvider.get() === BillingComponent.instance.syncProvider.get())
    }

    @Test
    fun subscriptionCenterOpensThePlaySubscriptionsPage() {
        binding.openSubscriptionCenter("vip")

        var started: android.content.Intent? = null
        // The intent is started asynchronously, so the activity's started intents are polled the
        // same way engine messages are.
        for (attempt in 1..250) {
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(activity).nextStartedActivity
            if (started != null) break
            Thread.sleep(20)
        }
        assertEquals(
            "https://play.google.com/store/account/subscriptions?sku=vip&package=${activity.packageName}",
            started?.data.toString(),
        )
    }

    @Test
    fun storeDataReachesTheEngineAndOwnedPurchasesAreReportedOnFirstLoad() {
        // An already owned purchase is seeded before the first load, which must report it as a
        // completed buy carrying its order id.
        StoreStandIn.purchases.add(purchase("removeads", "owned1"))

        binding.startLoadingStoreDataWithType(storeData)

        val data = awaitMessage("_OnStoreDataLoad")
        assertTrue(data, data.contains("\"gems\"") && data.contains("0.99"))
        val complete = awaitMessage("_OnBuyComplete")
        assertTrue(complete, complete.contains("removeads") && complete.contains("GPA.owned1"))
    }

    @Test
    fun buyingStoresThePurchaseAndTellsTheEngine() {
        binding.startLoadingStoreDataWithType(storeData)
        awaitMessage("_OnStoreDataLoad")
        // nextPurchase is what the store answers for the next purchase flow; leaving it unset, as
        // in the cancel test, ends the flow as cancelled.
        StoreStandIn.nextPurchase = purchase("gems", "bought1")

        binding.startBuying("gems", "payload-1")

        val complete = awaitMessage("_OnBuyComplete")
        assertTrue(complete, complete.contains("gems") && complete.contains("GPA.bought1"))
        // The stored row must carry the payload passed to startBuying together with the store's
        // token.
        val stored = runBlocking { BillingComponent.instance.purchaseRepositoryProvider.get().getLastCompletedPurchase("gems") }
        assertEquals("payload-1", stored?.payload)
        assertEquals("bought1", stored?.token)
        assertEquals("true", awaitMessage("_OnPaidUserStatusChanged"))
        assertTrue(binding.isPaidUser())
    }

    @Test
    fun confirmedConsumableIsConsumedOnTheStoreByTheConfirmationWorker() {
        binding.startLoadingStoreDataWithType(storeData)
        awaitMessage("_OnStoreDataLoad")
        StoreStandIn.nextPurchase = purchase("gems", "bought2")
        binding.startBuying("gems")
        awaitMessage("_OnBuyComplete")

        // Confirmation queues unique work named confirmation_ plus the product id; running that
        // work consumes the token on the store and moves the row to ConfirmedOnStore.
        binding.confirmPurchaseProcessed("gems")

        assertEquals(ListenableWorker.Result.success(), runQueuedWork("confirmation_gems"))
        assertEquals(listOf("bought2"), StoreStandIn.consumedTokens)
        val stored = runBlocking { BillingComponent.instance.purchaseRepositoryProvider.get().syncPurchases() }
        assertEquals(listOf(ProcessorState.ConfirmedOnStore), stored.map { it.processorState })
    }

    @Test
    fun aNonConsumableTheStoreDropsIsReportedAsRefunded() {
        StoreStandIn.purchases.add(purchase("removeads", "owned2"))
        binding.startLoadingStoreDataWithType(storeData)
        awaitMessage("_OnBuyComplete")

        // With the store now empty, the second load finds the non-consumable gone and reports its
        // id as refunded.
        StoreStandIn.purchases.clear()
        binding.startLoadingStoreDataWithType(storeData)

        assertEquals("removeads", awaitMessage("_OnIapRefundReceived"))
    }

    @Test
    fun historyKeepsTheNewestHundredOnceEachThenTheStoreHistory() = runBlocking {
        val history = BillingComponent.instance.historyRepositoryProvider.get()
        val details = InAppProductDetails("gems", InAppProduct.InAppProductType.Consumable, "0.99 €", 0.99, null, null, "EUR")
        fun row(token: String) = StoredPurchase(
            1L, "gems", "GPA.$token", token, null, ProcessorState.BuyCompleted, VerificationState.Verified, null, false, null,
        )
        // t0 to t100 gives 101 rows and t100 is added again; the duplicate is dropped and only the
        // newest 100, t100 down to t1, are kept and marked restoredFromHistory, then the store's
        // one record follows, making 101 in all.
        for (i in 0..100) history.addPurchaseHistoryRecord(details, row("t$i"))
        history.addPurchaseHistoryRecord(details, row("t100"))
        StoreStandIn.history.add(PurchaseHistoryRecord("store1", listOf("vip")))

        val records = history.getPurchaseHistoryRecords()

        assertEquals(101, records.size)
        assertEquals(listOf("t100", "t99"), records.take(2).map { it.purchase.token })
        assertTrue(records.take(100).all { it.purchase.restoredFromHistory })
        assertFalse(records.any { it.purchase.token == "t0" })
        assertEquals("store1", records.last().purchase.token)
    }

    @Test
    fun aPurchaseOverTheSpendingLimitIsRefusedWithoutReachingTheStore() {
        // checkSpendingLimit returning true is the over-limit answer; every other call goes to
        // FelisAntiAddiction.
        val overLimit = object : AntiAddiction2 by FelisAntiAddiction {
            override suspend fun checkSpendingLimit(price: Double) = true
        }
        val guarded = binding(overLimit, LifecycleRegistry(activity))
        binding.startLoadingStoreDataWithType(storeData)
        awaitMessage("_OnStoreDataLoad")
        StoreStandIn.nextPurchase = purchase("gems", "never")

        guarded.startBuying("gems")

        assertEquals("""{"gems":"CANCELED"}""", awaitMessage("_OnBuyFail"))
        // The unused nextPurchase is checked to show the refusal came before the store's purchase
        // flow.
        assertEquals("never", StoreStandIn.nextPurchase?.purchaseToken)
    }

    @Test
    fun aCancelledPurchaseIsReportedAsCanceled() {
        binding.startLoadingStoreDataWithType(storeData)
        awaitMessage("_OnStoreDataLoad")

        // No nextPurchase is seeded, so the store's flow ends as a cancellation.
        binding.startBuying("gems")

        assertEquals("""{"gems":"CANCELED"}""", awaitMessage("_OnBuyFail"))
    }

    @Test
    fun purchasesRunOneAtATime() {
        binding.startLoadingStoreDataWithType(storeData)
        awaitMessage("_OnStoreDataLoad")
        val gems = com.ixtenix.felis.billing.api.InAppProductImpl("gems", InAppProduct.InAppProductType.Consumable)

        assertTrue(BillingDelegate.purchase(activity, gems))
        // A second call made while the first purchase is still in flight is refused with false.
        assertFalse(BillingDelegate.purchase(activity, gems))
        awaitMessage("_OnBuyFail")
        // Once the cancellation is handled, the next purchase is accepted.
        var accepted = false
        for (attempt in 1..250) {
            shadowOf(Looper.getMainLooper()).idle()
            accepted = BillingDelegate.purchase(activity, gems)
            if (accepted) break
            Thread.sleep(20)
        }
        assertTrue(accepted)
    }

    @Test
    fun aPurchaseShowsTheProgressDialogUntilTheStoreAnswers() {
        // As MainActivity: an AppCompatActivity holding the navigation container, attached to billing on resume.
        val screenController = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The AppCompat theme has to be set before setup, since an AppCompatActivity without one
        // fails to create.
        screenController.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        val screen = screenController.setup().get()
        screen.requireNavigation().setContainer(FrameLayout(screen).also { screen.setContentView(it) })
        shadowOf(Looper.getMainLooper()).idle()
        val navController = (screen.supportFragmentManager.findFragmentById(R.id.felis_navigation_host_fragment) as NavHostFragment).navController
        val shown = mutableListOf<Int>()
        // Records every destination, so the dialog still counts as shown after it has closed
        // again.
        navController.addOnDestinationChangedListener { _, destination, _ -> shown += destination.id }
        BillingDelegate.attachActivity(screen)
        binding.startLoadingStoreDataWithType(storeData)
        awaitMessage("_OnStoreDataLoad")
        StoreStandIn.nextPurchase = purchase("gems", "bought3")

        assertTrue(BillingDelegate.purchase(screen, InAppProductImpl("gems", InAppProduct.InAppProductType.Consumable)))

        awaitMessage("_OnBuyComplete")
        // The dialog is only checked as closed after the buy completes; its presence in shown
        // proves it opened in the meantime.
        awaitTrue("closed") { navController.currentDestination?.id != R.id.felis_navigation_progress_dialog }
        assertTrue(R.id.felis_navigation_progress_dialog in shown)
    }

    @Test
    fun aPendingPurchaseIsRelayedAndNothingIsRelayedWhilePaused() {
        binding.startLoadingStoreDataWithType(storeData)
        awaitMessage("_OnStoreDataLoad")
        StoreStandIn.nextPurchase = purchase("gems", "wait1", state = 4)
        binding.startBuying("gems")
        assertTrue(awaitMessage("_OnBuyPending").contains("gems"))

        // Pausing the activity is what should stop relaying, while the removeads purchase below
        // still completes on the store side.
        controller.pause()
        StoreStandIn.nextPurchase = purchase("removeads", "quiet1")
        val removeAds = InAppProductImpl("removeads", InAppProduct.InAppProductType.NonConsumable)
        // Retried until the one-at-a-time rule lets this purchase start.
        awaitTrue("accepted") { BillingDelegate.purchase(activity, removeAds) }
        val purchases = BillingComponent.instance.purchaseRepositoryProvider.get()
        awaitTrue("stored") { runBlocking { purchases.getLastCompletedPurchase("removeads") } != null }
        // About 400 ms more of looper idling gives any late message time to arrive before
        // asserting that none did.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

        assertEquals(emptyList<String>(), messages("_OnBuyComplete"))
    }

    @Test
    fun theStoreDataLoadIsReportedAsIapAnalyticsEvents() {
        binding.startLoadingStoreDataWithType(storeData)
        awaitMessage("_OnStoreDataLoad")

        // Events reach the proxy asynchronously, so this waits for the finish event before
        // filtering.
        awaitTrue("reported") { synchronized(events) { events.any { it.eventId == "load-products-finished" } } }
        val iap = synchronized(events) { events.filter { it.groupId == "iap" } }
        assertEquals("true", iap.first { it.eventId == "load-products-finished" }.param1)
        // Both seeded products are INAPP, so every sdk-query-products event must carry inapp in
        // param5.
        assertEquals(setOf("inapp"), iap.filter { it.eventId == "sdk-query-products" }.map { it.param5 }.toSet())
    }
}
