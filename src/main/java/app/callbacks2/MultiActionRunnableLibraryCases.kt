package app.callbacks2

import androidx.work.CoroutineWorker
import com.ixtenix.engine.compliance.ComplianceBindingImpl
import felis.component.ServiceLocator
import com.appsflyer.AFLogger
import com.appsflyer.internal.AFh1wSDK
import com.bugsnag.android.l1_2
import com.bugsnag.android.x1_2
import i6.j0_2
import java.io.File
import t1.g_2
import t3.x_2
import u4.a_2

/**
 * The cases of [MultiActionRunnable] that are R8-merged copies of library internals (AppsFlyer's logger,
 * Bugsnag's launch-crash store, media3 UI and player internals, WorkManager's CoroutineWorker, Room's
 * invalidation tracker). No program code creates them and they call those libraries' private members;
 * the text is kept here, out of the build (excluded-sources.txt). Case 7 is own code that nothing
 * creates: ComplianceBindingImpl holds its own lambdas, and Compliance has no start(activity).
 */
class MultiActionRunnableLibraryCases(
    val kind: Int,
    val target: Any,
) { fun run() {
    when (kind) {
        1 -> AFLogger.b(target as Array<AFh1wSDK>)
        // Sends only the most recent matching launch crash report, the rest are handled later
        2 -> {
            val store = target as l1_2
            val files = store.d()
            // Picks the greatest matching file by the l1_2.o comparator, or null when no file
            // passes the filter.
            val launchCrash = files.asSequence().filter(androidx.activity.t_2(1, store) as (File) -> Boolean).maxWithOrNull(l1_2.o)
            // The launch crash is removed first so that store.a never receives it a second time.
            if (launchCrash != null) files.remove(launchCrash)
            store.a(files)
            val logger = store.k
            if (launchCrash != null) {
                logger.a("Attempting to send the most recent launch crash report")
                store.n(listOf(launchCrash))
                logger.a("Continuing with Bugsnag initialisation")
            } else {
                logger.e("No startupcrash events to flush to Bugsnag.")
            }
            // This runs on both paths, whether or not a launch crash was sent.
            store.o()
        }
        3 -> (target as x1_2).b()
        4 -> (target as androidx.media3.ui.c_2).o()
        5 -> (target as j0_2).d()
        // Cancels only while the state is an a_2.b_2.
        6 -> { val w = target as CoroutineWorker; if (w.f.a_5 is a_2.b_2) w.e.cancel() }
        7 -> { val m = target as ComplianceBindingImpl; ServiceLocator.getCompliance().start(m.activity) }
        // Counts down and completes once the counter reaches zero, fails if it drops below
        8 -> { val l = target as g_2; synchronized(l.a) { if (!l.l && --l.k <= 0L) { if (l.k == 0L) l.a() else l.b(IllegalStateException()) } } }
        // The flag flips even without observers, so s.t is submitted at most once until the flag
        // is cleared.
        9 -> { val s = target as x_2; val hasObservers = s.c > 0; if (s.q.compareAndSet(false, true) && hasObservers) {
    // The executor depends on s.n, and the call throws if that executor was never set.
    val q = s.l; (if (s.n) (q.c ?: throw UninitializedPropertyAccessException("lateinit property internalTransactionExecutor has not been initialized")) else (q.b ?: throw UninitializedPropertyAccessException("lateinit property internalQueryExecutor has not been initialized"))).execute(s.t)
} }
        else -> { val g = target as w1.t_2; g.U = true }
    }
} }
