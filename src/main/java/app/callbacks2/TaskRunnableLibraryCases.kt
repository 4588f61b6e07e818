/*
 * Runs one of ten branches picked by caseId, each casting target to the type that branch expects
 * and acting on it. Case 2 recreates an activity, going through reflective handles and a
 * main-thread handler on older API levels. Case 3 syncs app locales once, and case 4 moves views
 * between a top and a bottom row. Case 6 sends under a permit, case 7 rewrites a stored
 * registration entry under a lock, and case 10 checks a worker's input and constraints before
 * starting a delegate. No state is shared between cases beyond the two constructor fields.
 */
package app.callbacks2

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.appsflyer.internal.AFd1fSDK
import com.appsflyer.internal.q_2
import java.io.ByteArrayInputStream
import java.lang.ref.WeakReference

/**
 * The cases of [TaskRunnable] that are R8-merged copies of library internals (androidx core's
 * activity recreate, appcompat, WorkManager's ConstraintTrackingWorker, Firebase Installations,
 * ExoPlayer and AppsFlyer). No program code creates them and they reach those libraries' private
 * members; kept here, out of the build (excluded-sources.txt).
 */
class TaskRunnableLibraryCases (
    @JvmField val caseId: Int,
    @JvmField val target: Any?,
) {

    /**
     * A caseId outside 1 to 10 matches no branch and does nothing. A target of the wrong type for
     * its case throws ClassCastException at the cast.
     */
    fun run() {
        when (caseId) {
            1 -> {
                AFd1fSDK.a(target as AFd1fSDK)
            }
            2 -> {
                val activity = target as Activity
                if (!activity.isFinishing) {
                    val sdkInt = Build.VERSION.SDK_INT
                    // From API 28 the plain recreate is used and none of the reflective handles
                    // below are read.
                    if (sdkInt >= 28) {
                        activity.recreate()
                    } else {
                        // On 26 and 27 the relaunch has to go through the reflective method
                        val requiresPostCallbacks = sdkInt == 26 || sdkInt == 27
                        var recreated = false
                        val performRecreateMethod = d0.d_2.f

                        // Below API 28, only 26 and 27 need d0.d_2.f. On API 25, for example,
                        // requiresPostCallbacks is false, so this is true even when f is null.
                        val canAttemptRecreate = !requiresPostCallbacks || performRecreateMethod != null
                        // At least one of d0.d_2.e or d0.d_2.d must be non-null, or the reflective
                        // path is skipped and the plain recreate at the end runs.
                        val hasRequiredFieldForRecreate = d0.d_2.e != null || d0.d_2.d != null
                        if (canAttemptRecreate && hasRequiredFieldForRecreate) {
                            recreated = try {
                                // A null from either reflective read ends this path with false, so
                                // the fallback recreate still runs.
                                val activitiesObject = d0.d_2.c.get(activity)
                                if (activitiesObject == null) {
                                    false
                                } else {
                                    val activityThread = d0.d_2.b.get(activity)
                                    if (activityThread == null) {
                                        false
                                    } else {
                                        val application = activity.application
                                        val callbacks = d0.d_2.a_2(activity)
                                        // The callbacks are registered before the relaunch starts,
                                        // and d0.b_2 is posted with them and the activities
                                        // object.
                                        application.registerActivityLifecycleCallbacks(
                                            callbacks
                                        )
                                        val handler = d0.d_2.g
                                        handler.post(
                                            d0.b_2(
                                                callbacks,
                                                activitiesObject
                                            )
                                        )
                                        try {
                                            if (requiresPostCallbacks) {
                                                // The !! cannot fail here, because
                                                // canAttemptRecreate is only true on 26 or 27 when
                                                // performRecreateMethod is non-null.
                                                performRecreateMethod!!.invoke(
                                                    activityThread, activitiesObject, null, null, 0,
                                                    false, null, null, false, false
                                                )
                                            } else {
                                                activity.recreate()
                                            }
                                        } finally {
                                            // The finally block posts d0.c_2 with the same
                                            // application and callbacks even when the recreate
                                            // call throws.
                                            handler.post(
                                                d0.c_2(
                                                    application,
                                                    callbacks
                                                )
                                            )
                                        }
                                        // True is reached only when nothing throws. An exception
                                        // from the invoke passes through the finally block and is
                                        // caught below as false.
                                        true
                                    }
                                }
                            } catch (throwable: Throwable) {
                                // Fall back to the plain recreate below
                                false
                            }
                        }
                        // This covers every failed or skipped reflective attempt, so an unfinished
                        // activity is always recreated once.
                        if (!recreated) {
                            activity.recreate()
                        }
                    }
                }
            }
            3 -> {
                // Below API 33 the branch only sets g.g_2.f_4 at the end.
                if (Build.VERSION.SDK_INT >= 33) {
                    val manager = target as Context
                    val componentName = ComponentName(
                        manager, "androidx.appcompat.app.AppLocalesMetadataHolderService"
                    )
                    val enabled =
                        manager.packageManager.getComponentEnabledSetting(componentName)
                    // Once the component is enabled, later runs skip the whole sync, so it acts as
                    // a run-once marker kept by the package manager.
                    if (enabled != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        val currentLocales: j0.h_2
                        // j0.a_2.a() picks the source: the system locale service found through the
                        // first live delegate with a context, or else g.g_2.c. Both fall back to
                        // j0.h_2.b.
                        if (j0.a_2.a()) {
                            var localeManager: Any? = null
                            val sActivityDelegates = g.g_2.g_4
                            val iterator = sActivityDelegates.a_2()
                            while (iterator.hasNext()) {
                                // Cleared weak references are skipped, as are delegates whose e()
                                // gives no context.
                                val appDelegate = (iterator.next() as WeakReference<*>).get() as g.g_2?
                                    ?: continue
                                val context = appDelegate.e()
                                if (context != null) {
                                    localeManager = context.getSystemService("locale")
                                    break
                                }
                            }
                            currentLocales = if (localeManager != null) {
                                val list = g.g_2.b_2.a(localeManager)
                                j0.h_2(j0.k_2(list))
                            } else {
                                j0.h_2.b
                            }
                        } else {
                            currentLocales = g.g_2.c ?: j0.h_2.b
                        }
                        // Stored locales from g.u_2.b are pushed to the system only when the
                        // current list is empty, so locales already set there are not overwritten.
                        if (currentLocales.a.isEmpty()) {
                            // Hand the stored app locales over to the system locale manager
                            val storedLocales = g.u_2.b(manager)
                            val localeManager = manager.getSystemService("locale")
                            if (localeManager != null) {
                                g.g_2.b_2.b(localeManager, g.g_2.a_2.a(storedLocales))
                            }
                        }
                        manager.packageManager.setComponentEnabledSetting(
                            componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP
                        )
                    }
                }
                // This flag is set on every run, including below API 33 and when the component was
                // already enabled.
                g.g_2.f_4 = true
                return
            }
            4 -> {
                val layout = target as h3.n_2
                val rowTopView = layout.f
                // Without the top row nothing happens, and without the bottom row only this check
                // runs.
                if (rowTopView == null) {
                    return
                }
                val bottomView = layout.g
                if (bottomView != null) {
                    val anchorView = layout.a
                    // For example, a width of 400 with 16 padding on each side gives a row width
                    // of 368.
                    val rowWidth =
                        anchorView.width - anchorView.paddingLeft - anchorView.paddingRight

                    // Move the views previously moved to the bottom row back to the top row,
                    // leaving the last child of the bottom row in place.
                    while (bottomView.childCount > 1) {
                        // Taking index childCount - 2 each time keeps the bottom row's last child.
                        // With bottom children A, B, C, last, C then B then A are inserted at 0,
                        // so the top row starts A, B, C in their old order.
                        val index = bottomView.childCount - 2
                        val child = bottomView.getChildAt(index)
                        bottomView.removeViewAt(index)
                        rowTopView.addView(child, 0)
                    }

                    val moreContainerView = layout.k
                    moreContainerView?.visibility = View.GONE
                    var totalMeasuredWidth = h3.n_2.c(
                        layout.i
                    )

                    // The top row's last child is left out of both the width sum and the packing
                    // loop below.
                    val topChildCount = rowTopView.childCount - 1
                    for (i in 0 until topChildCount) {
                        totalMeasuredWidth += h3.n_2.c(rowTopView.getChildAt(i))
                    }

                    // The more container is shown only on overflow, and its width is added before
                    // deciding how many views to move.
                    if (totalMeasuredWidth > rowWidth) {
                        if (moreContainerView != null) {
                            moreContainerView.visibility = View.VISIBLE
                            totalMeasuredWidth += h3.n_2.c(moreContainerView)
                        }

                        // Collect the views that don't fit into the top row.
                        val packable: MutableList<View?> = mutableListOf<View?>()
                        // Leading children are taken until the rest fits. For example, with a
                        // total of 500 against 368 and first widths 100 and 80, the total drops to
                        // 400 and then 320, so two views move.
                        for (i in 0 until topChildCount) {
                            val child = rowTopView.getChildAt(i)
                            totalMeasuredWidth -= h3.n_2.c(child)
                            packable.add(child)

                            if (totalMeasuredWidth <= rowWidth) {
                                break
                            }
                        }
                        if (packable.isNotEmpty()) {
                            // Remove views from the top row and add them to the bottom row.
                            rowTopView.removeViews(0, packable.size)
                            for (i in packable.indices) {
                                // Each view goes in before the bottom row's last child, which
                                // keeps their order and the last child at the end.
                                bottomView.addView(packable[i], bottomView.childCount - 1)
                            }
                        }
                    } else {
                        // Everything fits; if the view in field h is still visible, run the animator.
                        val scrollView = layout.h
                        if (scrollView != null && scrollView.visibility == View.VISIBLE) {
                            val showAnimator = layout.r
                            // The animator in q is cancelled before r starts, and r is not
                            // restarted while it is already running.
                            if (!showAnimator.isStarted) {
                                layout.q.cancel()
                                showAnimator.start()
                            }
                        }
                    }
                }
            }
            5 -> {
                u6.h_2.b(target as ByteArrayInputStream)
            }
            6 -> {
                val task = target as i6.d0_2
                val permits = task.a0
                val sender = task.p
                if (sender != null) {
                    var acquired = false
                    try {
                        // acquire can block. An interrupt restores the thread's interrupt flag,
                        // and the acquired flag makes sure only a permit that was taken is
                        // released.
                        permits.acquire()
                        acquired = true
                        sender.t(task.b.c())
                        if (i6.d0_2.f0 && task.Y) {
                            // The handler and the runnable from b7.a_2 are created once, on first
                            // need, and reused for later posts.
                            if (task.b0 == null) {
                                task.b0 = Handler(Looper.getMainLooper())
                                task.c0 = b7.a_2(5, task)
                            }
                            task.b0.post(task.c0)
                        }
                    } catch (_: InterruptedException) {
                        Thread.currentThread().interrupt()
                    } finally {
                        if (acquired) {
                            permits.release()
                        }
                    }
                }
            }
            7 -> {
                val registry = target as la.b_2
                // The whole read and rewrite runs while holding la.b_2.m. The second lock from
                // la.a_2.c may be null, hence the safe call when releasing it.
                val registrationEntry = synchronized(la.b_2.m) {
                    val app = registry.a
                    app.a()
                    val mutex = la.a_2.c(app.a)
                    try {
                        var stored = registry.c.c()
                        val status = stored.c
                        // Only entries in NOT_GENERATED or ATTEMPT_MIGRATION get a new value from
                        // registry.f. They are then marked UNREGISTERED and written back, and any
                        // other entry is returned unchanged.
                        if (status == na.c_2.a_2.NOT_GENERATED || status == na.c_2.a_2.ATTEMPT_MIGRATION) {
                            val result: String = registry.f(stored)
                            val store = registry.c
                            val builder = stored.h()
                            builder.a = result
                            builder.b = na.c_2.a_2.UNREGISTERED
                            stored = builder.a()
                            store.b(stored)
                        }
                        stored
                    } finally {
                        mutex?.d()
                    }
                }
                // The entry is passed on after both locks are released, and the follow-up q_2 task
                // goes to the registry's executor.
                registry.i(registrationEntry)
                registry.i.execute(q_2(3, registry))
            }
            8 -> {
                (target as r1.j_2.a_2).a()
            }
            9 -> {
                val period = target as w1.t_2
                // The loading request goes to q only while a0 is false.
                if (!period.a0) {
                    period.q.onContinueLoadingRequested(period)
                }
            }
            10 -> {
                val worker = target as ConstraintTrackingWorker
                // If h already holds a u4.a_2.b_2 state, the branch stops before reading any
                // input.
                if (worker.h.a_5 is u4.a_2.b_2) {
                    return
                }
                val className: Any? =
                    worker.b.b.a["androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME"]
                val delegateClassName: String? = if (className is String) {
                    className
                } else {
                    null
                }
                j4.k_2.a()
                // A missing, non-string or empty class name fails the worker before any delegate
                // is created.
                if (delegateClassName == null || delegateClassName.length == 0) {
                    w4.a_2.`_access$setFailed`(worker.h)
                    return
                }
                worker.i = worker.b.f.a(
                    worker.a, delegateClassName,
                    worker.e
                )
                // A delegate that could not be created, or a missing work spec, also marks the
                // worker failed.
                if (worker.i == null) {
                    w4.a_2.`_access$setFailed`(worker.h)
                    return
                }
                val workManager = k4.d0_2.d(worker.a)
                val workSpecDao = workManager.c.v()
                val stringId = worker.b.a.toString()
                val workSpec = workSpecDao.o(stringId)
                if (workSpec == null) {
                    w4.a_2.`_access$setFailed`(worker.h)
                    return
                }
                val trackers = workManager.j
                val constraints = o4.e_2(trackers)
                val dispatcher = workManager.d.c()
                val job = o4.h_2.a(constraints, workSpec, dispatcher, worker)
                // The job from o4.h_2.a is tied to h through q_2(5, job) before the constraint
                // check, so that registration happens whether the delegate starts or a retry is
                // requested.
                worker.h.d(q_2(5, job), t4.v_2())
                if (!constraints.a(workSpec)) {
                    // Constraints not met: ask for a retry
                    w4.a_2.`_access$setRetry`(worker.h)
                    return
                }
                try {
                    // The !! holds because a null delegate already returned above.
                    val future = worker.i!!.d()
                    future.d(
                        androidx.lifecycle.g_2(worker, 9, future),
                        worker.b.d
                    )
                } catch (throwable: Throwable) {
                    // If the delegate's start throws, the g flag, read under the f lock, picks
                    // retry when set and failure otherwise.
                    synchronized(worker.f) {
                        if (worker.g) {
                            w4.a_2.`_access$setRetry`(worker.h)
                        } else {
                            w4.a_2.`_access$setFailed`(worker.h)
                        }
                    }
                }
            }
        }
    }
}
