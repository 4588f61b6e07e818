package app.promo.news

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity

import app.concurrent.CompatExecutors
import app.dialog.ActionClickListener
import app.lazy.LogUtils
import app.obstructions.DisplayObstructions
import app.obstructions.DisplayObstructionsFactory
import app.player.NewsVideoAdapter
import app.promo.image.PromoImageHandler

import com.ixtenix.coloring.R
import com.ixtenix.promo.news.ui.NewsVideoView

import news.NewsCreativeDefault
import news.NewsData
import news.NewsInteractionTracker
import news.NewsPlugin
import news.ScreenTask

import analytics4.AnalyticsEvent
import felis.component.ServiceLocator
import promo.PromoRequest
import common.StreamUtils

import g1.s_2
import g1.t_2
import g1.v_2

import java.util.ArrayList
import java.util.Collections

import m8.a8_2

import n1.b0_2
import n1.p0_2
import n1.t0_2

import r9.e0_2
import r9.f0_2

import w1.u_2

class SelsaNixView(
    val activity: FragmentActivity?,
    val promoManager: NewsInteractionTracker,
    val promoRequest: PromoRequest,
    val promoItem: NewsCreativeDefault,
    val host: NewsPlugin?
) : SensorEventListener {

    lateinit var container: ViewGroup
    lateinit var creativeImage: ImageView
    lateinit var backgroundImage: ImageView
    lateinit var ctaButton: AppCompatButton
    lateinit var progressBar: ProgressBar
    var videoView: NewsVideoView? = null
    var promoHelper: NewsVideoAdapter? = null
    lateinit var gestureDetector: GestureDetector
    var landscape = false
    var needsScale = false
    var visible = false
    var textureVisible = false
    val isPanoramic: Boolean
    var sensorManager: SensorManager? = null
    var useGyroscope = false
    var sensorsActive = false
    var baseX = 0.0f
    var offsetX = 0.0f
    var lastEventTime = 0.0f
    var maxOffset = 0.0f
    var scaleFactor = 1.0f
    var state = 0
    var tapped = false
    val bitmapHolder = arrayOfNulls<Bitmap>(1)

    init {
        // Fixed at construction, so startSensors never runs for non-landscape creatives.
        isPanoramic = promoItem.creative.landscape
    }

    fun setScaleFit(fit: Boolean) {
        if (fit) {
            // FIT_CENTER shows the whole image. CENTER_CROP fills the view and crops.
            creativeImage.scaleType = ImageView.ScaleType.FIT_CENTER
        } else {
            creativeImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }

    fun bindCreative(view: ImageView, handler: PromoImageHandler, isStatic: Boolean) {
        // An unavailable handler shows the default creative instead of loading.
        if (!handler.isAvailable()) {
            showFallback(view, isStatic)
            return
        }
        if (isStatic) {
            val constraintSet = ConstraintSet()
            constraintSet.g(view.id).d.c = -2 // ConstraintLayout.LayoutParams.WRAP_CONTENT
            constraintSet.g(view.id).d.b = 0 // ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
            when (promoItem.creative.overlayImagePosition.ordinal) {
                1 -> {
                    constraintSet.d(view.id, 1, 1)
                    constraintSet.d(view.id, 2, 2)
                    constraintSet.d(view.id, 3, 3)
                    constraintSet.d(view.id, 4, 4)
                }
                2 -> {
                    constraintSet.d(view.id, 1, 1)
                    constraintSet.d(view.id, 2, 2)
                    constraintSet.d(view.id, 4, 4)
                }
                else -> {
                    constraintSet.d(view.id, 1, 1)
                    constraintSet.d(view.id, 2, 2)
                    constraintSet.d(view.id, 3, 3)
                }
            }
            constraintSet.a(container as ConstraintLayout)
        }
        // Loading runs on the network executor, off the calling thread.
        CompatExecutors.networkExecutor.execute(ButtonType(this, handler, isStatic, view))
    }

    fun release() {
        container.removeAllViews()
        creativeImage.setImageDrawable(null)
        backgroundImage.setImageDrawable(null)
        ctaButton.setBackgroundDrawable(null)
        // Recycled only after every drawable is detached, so no view keeps a reference to the
        // recycled bitmap.
        val bitmap = bitmapHolder[0]
        bitmap?.recycle()
    }

    @SuppressLint("ClickableViewAccessibility")
    fun initVideo() {
        videoView = container.findViewById(R.id.player_view)
        val item = promoItem
        // Needs both a video URL and an available image handler. Otherwise the video view stays
        // untouched.
        if (item.creative.videoUrl != null && item.imageHandler.isAvailable()) {
            val video = videoView!!
            video.visibility = 0
            creativeImage.visibility = 4
            var playbackState = 4
            val handler = item.imageHandler
            var drmSessionManager: q1.g_2? = null
            video.videoUrl = handler?.getAsset()?.uri
            video.newsView = this
            // The player is built once per video view. Later calls only rebind the touch listener.
            if (video.player == null) {
                LogUtils.logger.javaClass
                video.preferences = video.context.getSharedPreferences("NewsHelper.VideoNews", 0)
                video.setKeepContentOnPlayerReset(true)
                video.soundButton = video.findViewById(R.id.news_image_sound)
                val playerBuilder = n1.o_2.b_2(video.context)
                c7.j_2.i(!playerBuilder.t)
                playerBuilder.t = true
                video.player = b0_2(playerBuilder)
                // Sound defaults to on when no preference has been stored.
                if (video.preferences.getBoolean("soundPreference", true)) {
                    video.soundButton.setImageResource(R.drawable.news_sound_on)
                } else {
                    video.soundButton.setImageResource(R.drawable.news_sound_off)
                    video.player.p0(0.0f)
                }
                video.player.l.a(NewsPlayerListener(video))
                video.soundButton.setOnClickListener(ActionClickListener(1, video))
                video.setPlayer(video.player)
                video.setControllerShowTimeoutMs(0)

                // Keep the sound button below the display cutout
                val topInset = (DisplayObstructionsFactory.from(activity!!).getObstructions().state.value
                        as DisplayObstructions.Insets).top
                // Only a positive top inset shifts the sound button. Other margins are kept.
                if (topInset > 0) {
                    val layoutParams = video.soundButton.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.setMargins(layoutParams.leftMargin, topInset, layoutParams.rightMargin,
                        layoutParams.bottomMargin)
                    video.soundButton.layoutParams = layoutParams
                }

                val uri = Uri.parse(video.videoUrl)
                val context = video.context
                // Falls back to "?" when the package lookup fails. A null versionName prints as
                // "null".
                var versionName: String? = "?"
                try {
                    val packageName = context.packageName
                    versionName = context.packageManager.getPackageInfo(packageName, 0).versionName
                } catch (e: PackageManager.NameNotFoundException) {
                }
                // Example: "videoNewsPlayer/? (Linux;Android 13) AndroidXMedia3/1.1.1".
                val userAgent = "videoNewsPlayer/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE +
                        ") AndroidXMedia3/1.1.1"

                // Build the media item and the progressive source for the video
                val dataSourceFactory = l1.j_2(context, userAgent)
                val extractorsFactory = d2.j_2()
                val extractorFactory = com.appsflyer.internal.b_2(7, extractorsFactory)
                val drmLock = Any()
                val loadErrorPolicy = a2.i_2()
                val clippingBuilder = t_2.b_2.a_2()
                val drmBuilder = t_2.d_2.a_2()
                drmBuilder.c = f0_2.g
                val emptyImmutableList = e0_2.e
                drmBuilder.g = emptyImmutableList
                val streamKeys = Collections.emptyList<Nothing>()
                val requestMetadata = t_2.g_2.c
                c7.j_2.i(drmBuilder.b == null || drmBuilder.a != null)
                val localConfiguration = if (uri != null) {
                    t_2.f_2(uri, null, if (drmBuilder.a != null) t_2.d_2(drmBuilder) else null, null, streamKeys,
                        null, emptyImmutableList)
                } else {
                    null
                }
                val mediaItem = t_2("", t_2.c_2(clippingBuilder), localConfiguration,
                    t_2.e_2(-9223372036854775807L, -9223372036854775807L, -9223372036854775807L, -3.4028235E38f,
                        -3.4028235E38f), v_2.X, requestMetadata)
                val drmConfiguration = mediaItem.b.c
                if (drmConfiguration != null && j1.b0_2.a_5 >= 18) {
                    synchronized(drmLock) {
                        if (!drmConfiguration.equals(null)) {
                            drmSessionManager = q1.c_2.b(drmConfiguration)
                        }
                    }
                } else {
                    drmSessionManager = q1.g_2.a
                }
                val mediaSource = u_2(mediaItem, dataSourceFactory, extractorFactory, drmSessionManager,
                    loadErrorPolicy)

                // Replace the player's playlist with the single video source
                val player = video.player
                player.v0()
                val mediaSources = Collections.singletonList(mediaSource)
                player.v0()
                player.e0(player.g0)
                player.getCurrentPosition()
                player.G++
                val sourceHolders = player.o
                if (!sourceHolders.isEmpty()) {
                    val size = sourceHolders.size
                    // Removing from the end keeps the indices of the remaining entries valid.
                    for (index in size - 1 downTo 0) {
                        sourceHolders.removeAt(index)
                    }
                    player.L = player.L.e(size)
                }
                val holderList = ArrayList<p0_2.c_2>()
                for (index in 0 until mediaSources.size) {
                    val source = mediaSources[index]
                    val playerFlag = player.p
                    val holder = p0_2.c_2(source, playerFlag)
                    holderList.add(holder)
                    sourceHolders.add(index, b0_2.d_2(holder.b, holder.a.o))
                }
                player.L = player.L.d(holderList.size)
                val playlist = t0_2(sourceHolders, player.L)
                val playlistEmpty = playlist.p()
                val itemCount = playlist.e
                if (!playlistEmpty && -1 >= itemCount) {
                    throw s_2()
                }
                val startIndex = playlist.a(player.F)
                val info = player.h0(player.g0, playlist, player.i0(playlist, startIndex, -9223372036854775807L))
                val infoState = info.e
                // playbackState starts at 4. It becomes 2 only for a valid start index in a
                // non-empty playlist. With no start index, or a state of 1, it takes the state
                // from info.
                if (startIndex != -1 && infoState != 1) {
                    if (!playlist.p() && startIndex < itemCount) {
                        playbackState = 2
                    }
                } else {
                    playbackState = infoState
                }
                val updatedInfo = info.g(playbackState)
                val startPosition = j1.b0_2.I(-9223372036854775807L)
                val order = player.L
                val internalPlayer = player.k
                val message = n1.e0_2.a_2(holderList, order, startIndex, startPosition)
                internalPlayer.h.h(17, message).b()
                player.t0(updatedInfo, 0, 1, !player.g0.b.a.equals(updatedInfo.b.a) && !player.g0.a.p(), 4,
                    player.d0(updatedInfo), -1, false)
                video.player.b()
            }
            // Every touch is consumed and routed to gestureDetector, which must be initialised
            // before the first touch.
            video.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    gestureDetector.onTouchEvent(event)
                    return true
                }
            })
        }
    }

    /**
     * Safe to call repeatedly. Only an active session restores the image to its start position.
     */
    fun stopSensors() {
        if (!sensorsActive) return
        sensorsActive = false
        sensorManager?.unregisterListener(this)
        creativeImage.x = baseX
    }

    fun setVideoVisible(visible: Boolean) {
        val v = videoView
        if (v != null) {
            if (visible) {
                textureVisible = true
                // Only a TextureView surface switches back to the static image, CTA and overlay.
                // The video view becomes INVISIBLE.
                if (v.videoSurfaceView is TextureView) {
                    creativeImage.visibility = 0
                    ctaButton.visibility = 0
                    if (promoItem.overlay != null) {
                        backgroundImage.visibility = 0
                    }
                    v.visibility = 4
                }
            } else {
                // Hiding pauses playback but leaves textureVisible unchanged.
                v.setPlayWhenReady(false)
            }
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (!sensorsActive) return

        if (useGyroscope && event.sensor.type == Sensor.TYPE_GYROSCOPE) {
            // Gyroscope uses values[1], the rate around the y axis, with a 0.005 dead zone.
            // Accelerometer uses values[0], the x-axis acceleration, with 0.25.
            applyGyroOffset(event.values[1], event.timestamp, 0.005f)
        } else if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            applyGyroOffset(event.values[0], event.timestamp, 0.25f)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    fun applyGyroOffset(value: Float, timestamp: Long, factor: Float) {
        // A zero lastEventTime marks the first event after startSensors, which only records its
        // timestamp. Readings within ±factor move nothing but still advance the timestamp.
        if (lastEventTime != 0.0f && Math.abs(value) > factor) {
            // Elapsed nanoseconds to seconds, scaled rotation in degrees
            val shift = ((timestamp - lastEventTime) * 1e-9f * value * 7.5 * 180.0 / Math.PI).toFloat()
            offsetX = when {
                offsetX + shift > maxOffset -> maxOffset
                offsetX + shift < -maxOffset -> -maxOffset
                else -> offsetX + shift
            }
            creativeImage?.x = baseX + offsetX
        }
        lastEventTime = timestamp.toFloat()
    }

    fun showFallback(view: ImageView, isStatic: Boolean) {
        if (!isStatic) {
            val ctx: Context? = activity
            if (ctx != null) {
                // The landscape default image is used only when the resource flag is set and the
                // view is not landscape.
                val res = if (ctx.resources.getBoolean(R.bool.selsaNixLandscapeMark) && !landscape) {
                    R.drawable.default_promo_creative_l
                } else {
                    R.drawable.default_promo_creative
                }
                val drawable = e0.a_2.a_3.b(ctx, res) as BitmapDrawable
                val bitmap = drawable.bitmap
                // A portrait bitmap in landscape wraps its width and takes a scale factor from
                // resources. toFloat throws NumberFormatException on a non-numeric string.
                if (landscape && bitmap.width < bitmap.height) {
                    val params = ConstraintLayout.LayoutParams(view.layoutParams)
                    params.width = -2 // WRAP_CONTENT
                    view.layoutParams = params
                    scaleFactor = ctx.getString(R.string.selsaNixLandscapeScaleFactor).toFloat()
                    needsScale = true
                }
                showBitmap(view, drawable.bitmap)
            }
            ctaButton.visibility = 8
            // Any failure while clearing the background is swallowed.
            try {
                backgroundImage.setImageBitmap(null)
            } catch (t: Throwable) {
                LogUtils.logger.javaClass
            }
            if (needsScale) {
                // Scaling is posted to run later on the main thread, not inline.
                Handler(Looper.getMainLooper()).post(a8_2(this, 3, this))
            }
        }
        val item = promoItem
        val key = item.creative.creativeId
        // The first call for a creative stores isStatic and continues. A later call with the same
        // isStatic stops here. A different value continues without updating the cache.
        if (SelsaNixController.visibilityCache.get(key) == null) {
            SelsaNixController.visibilityCache.put(key, isStatic)
        } else if (SelsaNixController.visibilityCache.get(key) == isStatic) {
            return
        }
        val tracker = promoManager
        val req = promoRequest
        LogUtils.logger.javaClass
        NewsInteractionTracker.checkHandlerRegistered(req, item)
        tracker.manager.handleRequest(req)
    }

    fun showBitmap(view: ImageView, bitmap: Bitmap) {
        view.setImageBitmap(bitmap)
        val handler = promoItem.imageHandler
        // With an available handler the image stays INVISIBLE behind the video. The progress bar
        // is GONE either way.
        if (handler != null && handler.isAvailable()) {
            view.visibility = 4
        }
        progressBar.visibility = 8
    }

    fun setVisible(visible: Boolean) {
        if (visible) {
            this.visible = true
            startSensors()
            // An impression is tracked on every call with true.
            promoManager.trackImpression(promoRequest, promoItem)
            if (!textureVisible) {
                // Autoplay is skipped once the texture path has shown the static image, and for
                // creatives without video.
                videoView?.setPlayWhenReady(true)
            }
        } else {
            videoView?.setPlayWhenReady(false)
        }
    }

    fun startSensors() {
        if (!isPanoramic || !visible) return
        // Compared by reference, not content, so the tag must be the same String instance as this
        // literal.
        if (creativeImage.tag !== "panoramic") {
            stopSensors()
            return
        }
        // Runs even when re-registering, so the listener is never registered twice and
        // creativeImage.x is put back to baseX before baseX is read again below.
        stopSensors()
        // The manager and sensor choice are resolved once. Later calls reuse them.
        if (sensorManager == null) {
            sensorManager = activity!!.getSystemService("sensor") as SensorManager?
            if (sensorManager == null) {
                return
            }
            useGyroscope = ServiceLocator.environmentInfo.getDeviceInfo().hasFeature("gyroscope")
            if (!useGyroscope && !ServiceLocator.environmentInfo.getDeviceInfo().hasFeature("accelerometer")) {
                return
            }
        }

        val mgr = sensorManager!!
        if (useGyroscope) {
            // Rate 0 is SENSOR_DELAY_FASTEST and 1 is SENSOR_DELAY_GAME.
            mgr.registerListener(this, mgr.getDefaultSensor(Sensor.TYPE_GYROSCOPE), 0)
        } else {
            mgr.registerListener(this, mgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 1)
        }

        baseX = creativeImage.x
        offsetX = 0.0f
        lastEventTime = 0.0f

        val helper = promoHelper
        if (helper != null) {
            val prev = helper.pendingHolder
            // Only one view per adapter keeps sensors running. The previous holder is stopped
            // first.
            if (prev != null && prev != this) {
                prev.stopSensors()
            }
            helper.pendingHolder = this
            helper.playerState?.bindPromo(this)
        }
        // Set last, so onSensorChanged drops events until baseX and the offsets are reset.
        sensorsActive = true
    }

    inner class TapListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
            // Without a host the tap is ignored but still reported as handled.
            val plugin = host
            if (plugin != null) {
                val tracker = promoManager
                val req = promoRequest
                val item = promoItem
                val act = plugin.activity
                LogUtils.logger.javaClass
                NewsInteractionTracker.checkHandlerRegistered(req, item)
                val success = tracker.manager.handleRequest(req)
                // Throws ClassCastException unless the payload is NewsData.
                tracker.pending = (req.payload as NewsData).closeOnClick

                val reporter = tracker.reporter
                LogUtils.logger.javaClass
                val analytics = ServiceLocator.analytics
                // Logged as 1 when the request was handled, otherwise 0.
                val result = if (success) 1L else 0L
                val newsType = reporter.getNewsType()
                val data = item.creative.toJson().toString()
                analytics.logEvent(
                    AnalyticsEvent(
                        groupId = "promo-main",
                        eventId = "creative-click",
                        data = data,
                        param3 = result,
                        newsType = newsType
                    )
                )

                val ih = item.imageHandler
                // Example: clickUrl "u?a=1" becomes "u?a=1&cT=video" when a video handler is
                // available.
                val suffix = if (ih != null && ih.isAvailable()) "&cT=video" else "&cT=static"
                val base = item.creative.clickUrl + suffix
                val action = item.creative.actionUrl

                // With an action URL, the click URL is requested in the background and the action
                // URL is opened. Otherwise the click URL is opened directly.
                if (StreamUtils.isNotEmpty(action)) {
                    LogUtils.logger.javaClass
                    CompatExecutors.defaultExecutor.execute(ScreenTask(tracker, base, "Error in click response"))
                    NewsInteractionTracker.openUrl(act, action)
                } else {
                    NewsInteractionTracker.openUrl(act, base)
                }

                val video = videoView
                if (video != null) {
                    val ih2 = promoItem.imageHandler
                    // Pauses only a video that is showing with an available handler.
                    if (ih2 != null && ih2.isAvailable() && video.visibility == 0) {
                        video.setPlayWhenReady(false)
                    }
                }
                tapped = true
            }
            return true
        }
    }
}
