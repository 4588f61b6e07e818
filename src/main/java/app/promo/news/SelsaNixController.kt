/*
 * Builds and runs a full-screen news carousel over a host activity. The constructor reads the
 * current request's prepared items and wires a NewsVideoAdapter into a NewsViewPager. It also
 * builds one footer radio indicator per item and registers itself as the click and touch listener
 * for the close button and both arrows. Flags on the request's NewsData choose landscape styling,
 * swiping, the ad label, the close delay and video handling. bindPromo records a SelsaNixView,
 * sizes the pager, scales the chrome once and starts ready video; close() tears everything down in
 * order, fires the plugin callback and cancels the inset collector. The lateinit views are
 * assigned only when the item list is non-empty, so bindPromo, scaleContent and the arrow handlers
 * need that case.
 */
package app.promo.news

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.StateListDrawable
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.ixtenix.coloring.R
import com.ixtenix.felis.core.session.Session
import com.ixtenix.promo.news.ui.viewpager.NewsViewPager
import app.display.SafeAreaRegistration
import talbevio.TalbeVioPlugin as FindPurchaseCoroutine
import app.obstructions.DisplayObstructionsFactory
import app.player.NewsVideoAdapter
import app.promo.image.PromoImageHandler
import autonews.AutoNewsManager
import felis.component.ServiceLocator
import interstitialnews.InterstitialNewsManager
import kotlinx.coroutines.launch
import news.NewsData
import news.NewsInteractionTracker
import news.NewsPlugin
import news.NewsPreparer
import androidx.appcompat.widget.AppCompatRadioButton as IndicatorRadioButton

/**
 * Acts as its own listener, so every callback switches on the view id; the constructor does all
 * setup, and on an empty item list it only detaches rootView.
 */
class SelsaNixController(
    @JvmField val fragment: FragmentActivity,
    plugin: NewsPlugin,
    val rootView: View,
    @JvmField val host: NewsInteractionTracker
) : View.OnClickListener, View.OnTouchListener {

    val playerHost: NewsPlugin = plugin
    /**
     * Set by bindPromo; close() stops its player and releases it.
     */
    @JvmField var currentPromo: SelsaNixView? = null
    @JvmField var pagerAdapter: NewsVideoAdapter? = null
    /**
     * One slot per item, indexed like the adapter's item list; the first slot starts checked.
     */
    @JvmField var footerIndicators: Array<RadioButton?>? = null
    lateinit var closeButton: AppCompatImageView
    lateinit var arrowLeft: AppCompatImageView
    lateinit var arrowRight: AppCompatImageView
    lateinit var scaleInAnimation: Animation

    // keeps the close button clear of the display's safe area
    val adLoader = SafeAreaRegistration(DisplayObstructionsFactory.getInstance(fragment), fragment) { safeArea: Rect ->
        val params = closeButton.layoutParams as ViewGroup.MarginLayoutParams
        // Each margin is the resource base plus the matching inset, so a base of 16 px and a top
        // inset of 80 px give a 96 px top margin. This lambda runs only once collection starts,
        // after closeButton has been assigned.
        params.topMargin = closeButtonMargin + safeArea.top
        params.rightMargin = closeButtonMargin + safeArea.right
        closeButton.layoutParams = params
    }

    /**
     * Throws if the manager has no current request, so a controller can only be built while a
     * request is active.
     */
    @JvmField val adState = host.manager.currentRequest!!
    val items = (adState.newsPreparer as NewsPreparer).items

    @JvmField var footerPager: NewsViewPager? = null
    @JvmField var landscape = false
    var scaled = false
    /**
     * In pixels, from the dimension resource; the inset callback adds it to each inset.
     */
    val closeButtonMargin: Int
    /**
     * Read only by onClick; a tap on the player view acts only while this is true, and the tap
     * clears it.
     */
    @JvmField var playerTapPending = false

    init {
        val resources = fragment.resources
        val landscapeMark = resources.getBoolean(R.bool.selsaNixLandscapeMark)
        closeButtonMargin = resources.getDimensionPixelSize(R.dimen.selsaNixCloseButtonMargin)
        // The companion map is shared by all instances and is replaced with an empty one each time
        // a controller is constructed.
        visibilityCache = HashMap()
        if (items == null || items.isEmpty()) {
            // nothing to show
            val parent = rootView.parent
            if (parent is ViewGroup) {
                parent.removeView(rootView)
            }
        } else {
            // True only when the resource mark is set and NewsData does not request landscapeMode.
            landscape = landscapeMark && !(adState.data as NewsData).landscapeMode
            if (landscape) {
                val view = rootView
                view.setOnTouchListener(this)
                view.setBackgroundColor(Color.BLACK)
                // The opacity string is parsed as a 0–1 fraction and scaled to an alpha byte:
                // "0.7" gives 178.
                view.background.alpha =
                    (fragment.getString(R.string.selsaNixLandscapeOpacity).toFloat() * 255.0f).toInt()
            }

            val swipingEnabled = (adState.data as NewsData).swipingEnabled
            val adapter = NewsVideoAdapter()
            // Stays false until the posted runnable below sets it, right before the first
            // setCurrentItem.
            NewsVideoAdapter.sInitialized = false
            adapter.fragment = fragment
            adapter.items = items
            adapter.eventListener = host
            adapter.loadingController = adState
            adapter.videoListener = playerHost
            adapter.position = -1
            pagerAdapter = adapter

            val adLabelImageView =
                rootView.findViewById<View>(R.id.image_ad_label) as AppCompatImageView
            // Both branches give the adapter this controller as playerState; autoPlay is set only
            // when the mark is on, otherwise it keeps the adapter's default.
            if (landscapeMark) {
                adapter.playerState = this
                adapter.autoPlay = landscape
            } else {
                adapter.playerState = this
            }
            if ((adState.data as NewsData).showAdLabel) {
                adLabelImageView.visibility = View.VISIBLE
            } else {
                adLabelImageView.visibility = View.GONE
            }

            val newsView = rootView.findViewById<View>(R.id.view_pager_news) as NewsViewPager
            footerPager = newsView
            newsView.setAdapter(adapter)
            // Deferred until the pager has been laid out. Example: 4 items with the first handler
            // at index 2 give 4*500/2 + 2 = 1002. An item not found gives -1, which is coerced to
            // 0.
            newsView.post {
                // Start in the middle of the repeated range, moved to the host's first creative.
                val start = adapter.items.size * 500 / 2 + adapter.items.indexOf(host.firstHandler(adState)).coerceAtLeast(0)
                NewsVideoAdapter.sInitialized = true
                newsView.setCurrentItem(start, false)
            }
            newsView.setViewPagerSwipable(swipingEnabled)
            // Receives this controller so page changes can reach the indicators and other state
            // here.
            newsView.addOnPageChangeListener(RadioPageListener(this))

            val size = adapter.items.size
            val radioButtons = arrayOfNulls<RadioButton>(size)
            footerIndicators = radioButtons
            val radioGroup = RadioGroup(fragment)
            radioGroup.orientation = LinearLayout.HORIZONTAL
            val theme = fragment.theme
            val resources2 = fragment.resources
            val iconOn = VectorDrawableCompat.create(resources2, R.drawable.indicator_on, theme)
            val iconOff = VectorDrawableCompat.create(resources2, R.drawable.indicator_off, theme)
            // The last button gets no right margin. Gaps are 24 dp for fewer than 5 items and 16
            // dp otherwise; at density 2.0 with 3 items, the first two get 48 px.
            for (index in 0 until size) {
                val radioButton = IndicatorRadioButton(fragment, null, 0)
                radioButton.isClickable = false
                val stateListDrawable = StateListDrawable()
                stateListDrawable.addState(intArrayOf(16842912), iconOn)
                stateListDrawable.addState(intArrayOf(-16842912), iconOff)
                radioButton.buttonDrawable = stateListDrawable
                footerIndicators!![index] = radioButton
                radioGroup.addView(radioButton)
                if (index < size - 1) {
                    val spacing = if (size < 5) 24 else 16
                    val dimension = resources2.displayMetrics.density
                    // The cast depends on addView having already given the button
                    // RadioGroup.LayoutParams, so this must come after addView.
                    val layoutParams = radioButton.layoutParams as RadioGroup.LayoutParams
                    layoutParams.rightMargin = (spacing * dimension).toInt()
                    radioButton.layoutParams = layoutParams
                }
            }
            // items was checked non-empty above, so slot 0 exists.
            radioButtons[0]?.isChecked = true

            (rootView.findViewById<View>(R.id.view_pager_indicator) as LinearLayout)
                .addView(radioGroup)

            scaleInAnimation = AnimationUtils.loadAnimation(fragment, R.anim.navigation_scale_in)

            closeButton = rootView.findViewById<View>(R.id.image_close) as AppCompatImageView
            closeButton.setOnTouchListener(this)
            closeButton.setOnClickListener(this)
            arrowLeft = rootView.findViewById<View>(R.id.image_arrow_left) as AppCompatImageView
            arrowLeft.setOnTouchListener(this)
            arrowLeft.setOnClickListener(this)
            arrowRight = rootView.findViewById<View>(R.id.image_arrow_right) as AppCompatImageView
            arrowRight.setOnTouchListener(this)
            arrowRight.setOnClickListener(this)

            val safeArea = adLoader
            // Throws IllegalStateException if a collector is already running. The job is tied to
            // the owner's lifecycleScope, and close() also cancels it explicitly.
            check(safeArea.job == null)
            safeArea.job = safeArea.lifecycleOwner.lifecycleScope.launch { safeArea.collectSafeArea() }

            if (landscape) {
                arrowLeft.visibility = View.GONE
                arrowRight.visibility = View.GONE
            }

            // Only an exact 2000 ms delay under a FindPurchaseCoroutine manager is shortened to
            // 500 ms; every other value is used as given.
            var closeDelayMillis = (adState.data as NewsData).closeDelayMillis
            if (closeDelayMillis == 2000 && host.manager is FindPurchaseCoroutine) {
                closeDelayMillis = 500
            }
            // Handler() posts to the constructing thread's looper, so the close button appears
            // after the delay even if nothing else changes.
            Handler().postDelayed(
                { closeButton.visibility = View.VISIBLE },
                closeDelayMillis.toLong()
            )

            // A single item gets no arrows, no indicators, no swiping, and no ReadyFlagTask.
            if (items.size <= 1) {
                arrowLeft.visibility = View.GONE
                arrowRight.visibility = View.GONE
                rootView.findViewById<View>(R.id.view_pager_indicator)!!.visibility = View.GONE
                newsView.setViewPagerSwipable(false)
            } else {
                // Posted NEWS_SHOWN_DELAY (1 s) after construction.
                Handler().postDelayed(ReadyFlagTask(this), NEWS_SHOWN_DELAY)
            }

            if (host.closed) {
                rootView.setOnTouchListener(this)
            }

            // Reported only after every view is wired.
            host.onOpen(adState)
        }
    }

    /**
     * Safe-area job cancellation comes last, so inset updates can still move the close button
     * while teardown runs.
     */
    fun close() {
        val request = adState
        // The player is stopped and released only in video mode; it is nulled on the view so later
        // access sees no player.
        if ((request.data as NewsData).videoMode) {
            val videoView = currentPromo?.videoView
            if (videoView != null) {
                val player = videoView.player
                if (player != null) {
                    player.stop()
                    player.release()
                    videoView.player = null
                }
            }
        }
        val parent = rootView.parent
        if (parent is ViewGroup) {
            parent.removeView(rootView)
        }
        val selsaNixView = currentPromo
        if (selsaNixView != null) {
            selsaNixView.release()
        }

        val tracker = host
        tracker.onClose(request)
        pagerAdapter = null

        val plugin = playerHost
        val manager = tracker.manager
        val delayCallback: Boolean
        // Only FindPurchaseCoroutine can defer the callback, depending on openedOnPlacement; it
        // hides the activity container and calls showNews(null, true).
        if (manager is FindPurchaseCoroutine) {
            delayCallback = plugin.openedOnPlacement
            val container = plugin.activityTarget
            if (container.initialized) {
                val view = container.activity.findViewById<ViewGroup>(container.position)
                if (view != null) {
                    view.visibility = View.GONE
                }
                container.initialized = false
            }
            plugin.showNews(null, true)
        } else {
            // AutoNewsManager and InterstitialNewsManager both hide the dialog container and clear
            // its initialized flag; any other manager only skips to the shared cleanup.
            if (manager is AutoNewsManager) {
                val container = plugin.dialogTarget
                if (container.initialized) {
                    val view = container.activity.findViewById<ViewGroup>(container.position)
                    if (view != null) {
                        view.visibility = View.GONE
                    }
                    container.initialized = false
                }
            } else if (manager is InterstitialNewsManager) {
                val container = plugin.dialogTarget
                if (container.initialized) {
                    val view = container.activity.findViewById<ViewGroup>(container.position)
                    if (view != null) {
                        view.visibility = View.GONE
                    }
                    container.initialized = false
                }
            }
            delayCallback = false
        }
        val newsView = plugin.newsView
        if (newsView != null && newsView.parent != null) {
            (newsView.parent as ViewGroup).removeView(newsView)
        }
        plugin.newsPage = null
        plugin.newsView = null
        val dialog = plugin.dialog
        if (dialog != null) {
            try {
                // Any exception from dismiss is swallowed, so the plugin state below is still
                // cleared.
                dialog.dismiss()
            } catch (e: Exception) {
                // the dialog may already be detached
            }
        }
        plugin.dialog = null
        // Session scene is reset before the callback, so the listener sees Gameplay.
        ServiceLocator.session.scene = Session.Scene.Gameplay
        if (delayCallback) {
            // The deferred case waits 250 ms before notifying; otherwise a non-null listener is
            // notified at once.
            Handler().postDelayed({ plugin.callbacks?.onEvent(manager) }, 250L)
        } else {
            val listener = plugin.callbacks
            if (listener != null) {
                listener.onEvent(manager)
            }
        }

        val safeArea = adLoader
        val job = safeArea.job
        if (job != null) {
            job.cancel()
        }
        safeArea.job = null
    }

    /**
     * Passing null leaves the chrome and currentPromo unchanged.
     */
    fun bindPromo(promo: SelsaNixView?) {
        val scaleFactor: Float
        // Arrows are hidden when the promo asks; the chrome scales by 0.8 outside landscape and by
        // the resource factor in landscape.
        if (promo != null && promo.hideArrows) {
            arrowLeft.visibility = View.GONE
            arrowRight.visibility = View.GONE
            if (!landscape) {
                scaleFactor = 0.8f
            } else {
                scaleFactor =
                    (fragment.getString(R.string.selsaNixLandscapeScaleFactor)).toFloat()
            }
            scaleContent(scaleFactor)
        } else if (promo != null && this.footerPager != null) {
            val pagerWidth = promo.pagerWidth
            // A positive promo width pins the pager to that width, and the arrows are shown only
            // in landscape with more than one item.
            if (pagerWidth > 0) {
                val pager = this.footerPager
                val params = ConstraintLayout.LayoutParams(pager!!.layoutParams)
                params.width = pagerWidth
                pager.setLayoutParams(params)
                scaleContent(
                    (fragment.getString(R.string.selsaNixLandscapeScaleFactor)).toFloat()
                )
                if (landscape && items!!.size > 1) {
                    arrowLeft.visibility = View.VISIBLE
                    arrowRight.visibility = View.VISIBLE
                }
            } else if (!landscape) {
                val pager2 = this.footerPager
                val params2 = ConstraintLayout.LayoutParams(pager2!!.layoutParams)
                // -1 is MATCH_PARENT; outside landscape, a promo with no width fills the parent
                // and the chrome scales by 0.8.
                params2.width = -1
                pager2.setLayoutParams(params2)
                scaleContent(0.8f)
                if (items!!.size > 1) {
                    arrowLeft.visibility = View.VISIBLE
                    arrowRight.visibility = View.VISIBLE
                }
            }
        }

        // Video starts only when the loader reports ready: it is initialized, rewound to zero, and
        // the background and CTA are hidden. initVideo must have created the player, or the
        // assertion throws.
        if (promo != null) {
            currentPromo = promo
            val videoView = promo.videoView
            if (videoView != null) {
                val imageHandler: PromoImageHandler? = promo.promoItem.videoLoader
                if (imageHandler != null && imageHandler.isReady()) {
                    promo.initVideo()
                    videoView.player!!.seekTo(0L)
                    promo.backgroundImage.visibility = View.INVISIBLE
                    val ctaButton = promo.ctaButton
                    ctaButton.visibility = View.INVISIBLE
                    videoView.setPlayWhenReady(true)
                }
            }
        }
    }

    fun scaleContent(factor: Float) {
        // Scaling happens only once per controller, so the first factor applied wins. The close
        // button is scaled 0.1 less than the other chrome, e.g. 0.8 becomes 0.7.
        if (!scaled) {
            scaleLayout(closeButton, (factor - 0.1).toFloat())
            scaleLayout(arrowLeft, factor)
            scaleLayout(arrowRight, factor)
            scaleLayout(rootView.findViewById<View>(R.id.view_pager_indicator) as LinearLayout,
                factor)
            scaled = true
        }
    }

    override fun onClick(view: View) {
        // Arrow taps disable both arrows for 300 ms, so repeated taps cannot stack page moves. The
        // pager steps one page within its repeated range.
        if (view.id == R.id.image_close) {
            close()
        } else if (view.id == R.id.image_arrow_left) {
            arrowLeft.isEnabled = false
            arrowRight.isEnabled = false
            Handler()
                .postDelayed({
                    arrowLeft.isEnabled = true
                    arrowRight.isEnabled = true
                }, 300L)
            val pager = footerPager
            pager!!.setCurrentItem(pager.currentItem - 1, true)
        } else if (view.id == R.id.image_arrow_right) {
            arrowLeft.isEnabled = false
            arrowRight.isEnabled = false
            Handler()
                .postDelayed({
                    arrowLeft.isEnabled = true
                    arrowRight.isEnabled = true
                }, 300L)
            val pager2 = footerPager
            pager2!!.setCurrentItem(pager2.currentItem + 1, true)
        } else if (view.id == R.id.player_view && playerTapPending) {
            playerTapPending = false
            Handler().postDelayed(ButtonRevealTask(this), 300L)
        }
    }

    /**
     * Returns false for the buttons so their clicks still fire; ACTION_DOWN starts the scale
     * animation, and ACTION_UP or ACTION_CANCEL clears it.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val imageView: View?
        if (view.id == R.id.image_close) {
            imageView = closeButton
        } else if (view.id == R.id.image_arrow_left) {
            imageView = arrowLeft
        } else if (view.id == R.id.image_arrow_right) {
            imageView = arrowRight
        } else {
            // Any touch event on this id, even ACTION_DOWN, is consumed; outside landscape it
            // closes the carousel.
            if (view.id == R.id.news_view_pager) {
                if (landscape) {
                    return true
                }
                close()
                return true
            }
            imageView = null
        }
        if (imageView != null) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                imageView.startAnimation(scaleInAnimation)
            } else if (event.action == MotionEvent.ACTION_UP ||
                event.action == MotionEvent.ACTION_CANCEL
            ) {
                imageView.clearAnimation()
            }
        }
        return false
    }

    /** Turns the news a quarter when the screen is rotated against the activity's declared orientation. */
    fun setRotated(rotated: Boolean) {
        // Rotates about the view's pivot, which by default is its centre.
        rootView.rotation = if (rotated) 90.0f else 0.0f
    }

    companion object {

        /**
         * Reset by each constructor, so contents never outlive the latest controller.
         */
        @JvmField
        var visibilityCache: HashMap<String, Boolean>? = null

        @JvmStatic
        fun scaleLayout(view: View, scaleFactor: Float) {
            // The cast requires a ConstraintLayout parent. Only fixed sizes change, because
            // MATCH_PARENT and WRAP_CONTENT are negative: 48×48 at 0.8 becomes 38×38.
            val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
            if (layoutParams.width > 0 && layoutParams.height > 0) {
                layoutParams.width = (layoutParams.width.toFloat() * scaleFactor).toInt()
                layoutParams.height = (layoutParams.height.toFloat() * scaleFactor).toInt()
                view.layoutParams = layoutParams
            }
        }
    }
}

/**
 * Delay before ReadyFlagTask runs for multi-item carousels.
 */
private const val NEWS_SHOWN_DELAY = 1000L
