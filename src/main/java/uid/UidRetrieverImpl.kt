package uid

import android.app.Activity
import android.app.Application
import android.os.Bundle
import analytics3.BaseAnalytics
import app.lazy.LogUtils
import app.uid.LocalFileUidProvider
import app.uid.PreferencesUidProvider
import app.uid.UidProvider
import app.util.addSynchronized
import app.util.forEachSynchronized
import com.ixtenix.felis.core.info.uid.share.LocalUidFileProviderActivity
import analytics4.AnalyticsEvent
import javax.inject.Provider
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.slf4j.MarkerFactory

internal class UidRetrieverImpl(
        private val retrieveChain: Provider<Array<UidProvider>>,
        private val prefsProvider: PreferencesUidProvider,
        private val localFileProvider: LocalFileUidProvider,
        private val analytics: BaseAnalytics,
        private val scope: CoroutineScope,
        private val mainDispatcher: Provider<CoroutineDispatcher>
) : UidRetriever {

    private val logger = LogUtils.getLogger()

    private val waiting = arrayListOf<CompletableDeferred<String>>()
    private val listeners = arrayListOf<UidRetriever.UidListener>()

    private val lock = Any()
    private val uidMutex = Mutex()
    private var cachedUid: String? = null

    /**
     * Read from preferences lazily. A null result is not cached, so preferences are read again on
     * each access until a uid is found.
     */
    override val uid: String?
        get() = synchronized(lock) {
            if (cachedUid == null) {
                cachedUid = prefsProvider.getUid()
            }
            return@synchronized cachedUid
        }


    override suspend fun awaitUid(): String {
        // has uid?
        val uidBefore = uid
        if (uidBefore != null) {
            return uidBefore
        }

        // has no uid, create a deferred and wait for it
        val deferred: CompletableDeferred<String> = synchronized(lock) {
            // double check for uid inside the lock, if we have it return it
            val uidIn = uid
            // Checked again under the lock because cachedUid is set before waiters are drained. A
            // deferred added after the drain would never complete.
            if (uidIn != null) {
                return uidIn
            }

            // create a deferred and add it to waiting so we can complete it when we have the uid
            CompletableDeferred<String>().apply {
                this@UidRetrieverImpl.waiting.add(this)
            }
        }

        // await for completion of deferred return uid from it
        return deferred.await()
    }

    override suspend fun setUid(uid: String) {
        val previousUid = this.uid
        // The same uid causes no save, no analytics event and no listener calls.
        if (uid == previousUid) return

        uidMutex.withLock {
            saveNewUid(uid)

            // update cached uid
            synchronized(lock) {
                cachedUid = uid
            }
        }

        // notify everyone waiting for uid that we have it now
        notifyWaiters(uid)

        logger.debug(MarkerFactory.getMarker("UID"), "uid changed: $uid")

        // log uid to analytics
        val newUid = uid
        val oldUid = previousUid ?: ""
        val event = AnalyticsEvent(
            groupId = "uid",
            eventId = "change",
            alwaysEnabled = true,
            param1 = newUid,
            param2 = oldUid
        )
        analytics.logEventIfActive(event)

        // Listeners run on the main dispatcher, and setUid suspends until all of them return.
        withContext(mainDispatcher.get()) {
            listeners.forEachSynchronized { it.onUidChanged(uid) }
        }
    }

    override fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(ActivityListener(application))
    }

    override fun addListener(listener: UidRetriever.UidListener) {
        listeners.addSynchronized(listener)
    }

    /**
     * The local file wins over the chain. Its uid is only copied into preferences. Empty chain
     * results are skipped, and an IllegalStateException is thrown if no provider gives one.
     */
    private suspend fun retrieveUid(): String {
        // if the local file has a uid, use that
        val localUid = localFileProvider.provideUid()
        if (localUid != null) {
            prefsProvider.saveUid(localUid)
            return localUid
        }

        // return the first non-empty uid from the chain and save it
        retrieveChain.get().forEach {
            it.provideUid()?.let { uid ->
                if (uid.isNotEmpty()) {
                    saveNewUid(uid)
                    return uid
                }
            }
        }

        // no uid found, throw exception
        error("UID must be returned from one of the providers")
    }

    private suspend fun saveNewUid(newUid: String) {
        // save uid to preferences
        prefsProvider.saveUid(newUid)

        // save uid to local files
        localFileProvider.saveUid(newUid)
    }

    private fun notifyWaiters(newUid: String) {
        // The list is copied and cleared under the lock, so each deferred is completed once.
        // Completion happens outside the lock so resumed callers never run while it is held.
        val temp = synchronized(lock) {
            val copy = ArrayList(waiting)
            waiting.clear()
            copy
        }
        temp.forEach { it.complete(newUid)}
    }


    inner class ActivityListener(private val application: Application): Application.ActivityLifecycleCallbacks{

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Returning here also skips unregistering, so the next other activity still triggers
            // retrieval.
            if (activity is LocalUidFileProviderActivity) {
                return
            }

            // Runs asynchronously. The callback unregisters right after launching, so retrieval
            // starts at most once per register call.
            scope.launch {
                val newUid = uidMutex.withLock {
                    // uid already known, nothing to retrieve
                    if (uid != null) {
                        return@launch
                    }

                    // retrieve and set UID
                    logger.debug(MarkerFactory.getMarker("UID"), "onActivityCreated: $activity")
                    val retrievedUid = retrieveUid()

                    // Unlike setUid, this path logs no analytics event and calls no listeners.
                    synchronized(lock) {
                        cachedUid = retrievedUid
                    }
                    retrievedUid
                }

                // notify everyone waiting for uid that we have it now
                notifyWaiters(newUid)
            }

            // stop listening once the first activity was created
            application.unregisterActivityLifecycleCallbacks(this)
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(
            activity: Activity,
            outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

}
