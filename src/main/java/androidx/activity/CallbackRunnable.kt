/*
 * Runs one of many deferred tasks on a single target object, and the kind fixed at construction
 * picks both the task and the type target is cast to. Most kinds call a single method on the
 * target. The inline kinds send lifecycle pause and stop events, flush stored events, adjust
 * player controls for a flag, start a profile installation with a new executor, or load emoji font
 * metadata. A target of the wrong type fails with ClassCastException when run is called, not at
 * construction.
 */
package androidx.activity

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Trace
import android.view.View
import android.view.ViewGroup
import androidx.core.view.g1_2
import androidx.emoji2.text.g_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.c0_2
import androidx.lifecycle.p0_2
import com.appsflyer.internal.AFb1rSDK
import com.appsflyer.internal.AFd1fSDK
import com.appsflyer.internal.AFd1kSDK
import com.bugsnag.android.l1_2
import com.ixtenix.coloring.R
import java.nio.MappedByteBuffer
import java.util.ArrayList
import n.c1_2

/** Shared [Runnable] implementation; [kind] selects which task runs on [target]. */
class CallbackRunnable(val kind: Int, val target: Any?) : Runnable {

  @Suppress("UNCHECKED_CAST")
  public override fun run() {
    when (kind) {
      0 -> (target as k_2).invalidateMenu()
      1 -> androidx.fragment.app.l_2.b(target as androidx.fragment.app.l_2)
      2 -> {
        val owner: p0_2 = target as p0_2
        val counter: Int = owner.b
        val registry: c0_2 = owner.f
        // ON_PAUSE is sent only when b is zero. ON_STOP is sent only when a is also zero and the c
        // flag set by that pause is true, so a stop is never sent without a pause first.
        if (counter == 0) {
          owner.c = true
          registry.f(Lifecycle.Event.ON_PAUSE)
        }
        if ((owner.a == 0) && owner.c) {
          registry.f(Lifecycle.Event.ON_STOP)
          owner.d = true
        }
      }
      3 -> AFb1rSDK.f(target as AFd1kSDK)
      4 -> AFd1fSDK.d(target as AFd1fSDK)
      5 -> {
        val store: l1_2 = target as l1_2
        val list = store.d()
        // An empty list is only logged; n and o still run with it.
        if (list.isEmpty()) {
          store.k.e("No regular events to flush to Bugsnag.")
        }
        store.n(list)
        store.o()
      }
      6 -> {
        val runnable: h3.n_2 = target as h3.n_2
        val imageView: View? = runnable.e
        // 0 and 4 are View.VISIBLE and View.INVISIBLE, so a true A hides this view and sets the
        // progress bar's bottom margin to zero.
        if (imageView != null) {
          imageView.setVisibility(if (runnable.A) 0 else 4)
        }
        val progressBar: View? = runnable.j
        if (progressBar != null) {
          val dimensionPixelSize =
            runnable.a.resources.getDimensionPixelSize(
              R.dimen.exo_styled_progress_margin_bottom
            )
          val marginLayoutParams: ViewGroup.MarginLayoutParams? =
            progressBar.layoutParams as ViewGroup.MarginLayoutParams?
          if (marginLayoutParams != null) {
            marginLayoutParams.bottomMargin = if (runnable.A) 0 else dimensionPixelSize
            progressBar.layoutParams = marginLayoutParams
          }
          if (progressBar is androidx.media3.ui.b_2) {
            val bar: androidx.media3.ui.b_2 = progressBar
            val z: Boolean = runnable.A
            val rect: Rect = bar.a
            // When A is true the animator is cancelled, V is set true and U is 0. Otherwise a z of
            // 1 gives V false with U at 0, a z of 3 leaves the bar untouched, and any other z
            // gives V false with U at 1. Each change redraws only rect.
            if (z) {
              val valueAnimator: ValueAnimator = bar.T
              if (valueAnimator.isStarted()) {
                valueAnimator.cancel()
              }
              bar.V = true
              bar.U = 0.0f
              bar.invalidate(rect)
            } else {
              val i: Int = runnable.z
              if (i == 1) {
                val valueAnimator2: ValueAnimator = bar.T
                if (valueAnimator2.isStarted()) {
                  valueAnimator2.cancel()
                }
                bar.V = false
                bar.U = 0.0f
                bar.invalidate(rect)
              } else if (i != 3) {
                val valueAnimator3: ValueAnimator = bar.T
                if (valueAnimator3.isStarted()) {
                  valueAnimator3.cancel()
                }
                bar.V = false
                bar.U = 1.0f
                bar.invalidate(rect)
              }
            }
          }
        }
        val iterator: Iterator<View> =
          (runnable.y as ArrayList<View>).iterator()
        // A listed view becomes invisible only when A is true and h3.n_2.j accepts it; all other
        // listed views are made visible.
        while (iterator.hasNext()) {
          val next: View = iterator.next()
          next.setVisibility(
            (if (runnable.A && h3.n_2.j(next)) 4 else 0)
          )
        }
      }
      7 -> (target as c1_2).a()
      8 -> {
        val executor: p3.f_2 = p3.f_2()
        val diagnostics: androidx.profileinstaller.c_2.c_3 = androidx.profileinstaller.c_2.a
        androidx.profileinstaller.c_2.b(target as Context, executor, diagnostics, false)
      }
      9 -> {
        val loader: r1.l_2 = target as r1.l_2
        loader.R = true
        loader.A()
      }
      10 -> (target as w1.t_2).w()
      else -> {
        val loader: androidx.emoji2.text.f_2.b_2 = target as androidx.emoji2.text.f_2.b_2
        // When no callback h is registered under the d lock, the task ends early without fetching
        // anything.
        synchronized((loader.d)) {
          if (loader.h == null) {
            return
          }
        }
        try {
          val fontRequestEmojiCompatConfig: k0.l_2 = loader.d()
          val result: Int = fontRequestEmojiCompatConfig.e
          if (result == 2) {
            synchronized(loader.d) {
              // nothing
            }
          }
          // Any non-zero result, 2 included, throws into the catch below, which reports the
          // exception to the callback.
          if (result != 0) {
            throw RuntimeException(
              java.lang.StringBuilder(
                  "fetchFonts result is not OK. ("
                )
                .append(result)
                .append(")")
                .toString()
            )
          }
          val repo: g_2 =
            try {
              Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
              val helper = loader.c
              val context: Context = loader.a
              helper.javaClass
              val typeface: Typeface? =
                androidx.core.graphics.f_2.a.b(
                  context,
                  arrayOf(fontRequestEmojiCompatConfig),
                  0
                )
              val buffer: MappedByteBuffer? =
                androidx.core.graphics.n_2.e(loader.a, fontRequestEmojiCompatConfig.a)
              // Building the g_2 needs both the typeface and the mapped buffer; if either is null,
              // the exception thrown here is caught below.
              if ((buffer == null) || (typeface == null)) {
                throw RuntimeException("Unable to open file.")
              }
              try {
                Trace.beginSection("EmojiCompat.MetadataRepo.create")
                g_2(
                  typeface,
                  g1_2.o(buffer)
                )
              } finally {
                // Each beginSection is closed in its own finally, so the trace sections stay
                // paired even when construction throws.
                Trace.endSection()
              }
            } finally {
              Trace.endSection()
            }
          // The callback is read again under the lock and may be null by now. Success passes the
          // result to b, failure passes the error to a, and loader.b() runs after either one.
          synchronized(loader.d) {
            val callback: androidx.emoji2.text.c_2.g_2? = loader.h
            callback?.b(repo)
          }
          loader.b()
        } catch (throwable: Throwable) {
          synchronized(loader.d) {
            val callback: androidx.emoji2.text.c_2.g_2? = loader.h
            callback?.a(throwable)
          }
          loader.b()
        }
      }
    }
  }
}
