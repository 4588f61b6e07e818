/*
 * Shows one news promo creative as a static image, as a panoramic image that pans with device
 * tilt, or as a video, and reports shows and taps to the tracker. bindCreative either starts a
 * background image load or falls back to a bundled default image. initVideo builds the player once
 * and sends touches to gestureDetector, whose TapListener reports the click and opens the target
 * URL. setVisible drives playback and the motion sensors; applyGyroOffset turns sensor readings
 * into a clamped horizontal shift of the image. Views that share an adapter keep the sensors of
 * only one view running at a time, and release clears the images before recycling the stored
 * bitmap.
 */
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
import app.base.BaseContext as PromoRequest
import common.StreamUtils

import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

class SelsaNixView(
    @JvmField val activity: FragmentActivity?,
    @JvmField val promoManager: NewsInteractionTracker,
    @JvmField val promoRequest: PromoRequest,
    @JvmField val promoItem: NewsCreativeDefault,
    @JvmField val host: NewsPlugin?
) : SensorEventListener {

    /**
     * The views below are lateinit, so they must be assigned before any method that touches them
     * runs.
     */
    lateinit var container: ViewGroup
    lateinit var creativeImage: ImageView
    lateinit var backgroundImage: ImageView
    lateinit var ctaButton: AppCompatButton
    lateinit var progressBar: ProgressBar
    @JvmField var videoView: NewsVideoView? = null
    @JvmField var promoHelper: NewsVideoAdapter? = null
    lateinit var gestureDetector: GestureDetector
    @JvmField var landscape = false
    @JvmField var needsScale = false
    @JvmField var visible = false
    @JvmField var textureVisible = false
    /**
     * Read once from the creative data at construction; startSensors does nothing unless it is
     * true.
     */
    @JvmField val isPanoramic: Boolean
    var sensorManager: SensorManager? = null
    var useGyroscope = false
    var sensorsActive = false
    /**
     * The image's x position when sensors started; the panning offset is added to it and
     * stopSensors restores it.
     */
    var baseX = 0.0f
    var offsetX = 0.0f
    /**
     * Zero means no sensor event has been seen since startSensors, so the next event only records
     * its timestamp.
     */
    var lastEventTime = 0.0f
    /**
     * The exact nanosecond timestamp of the previous event, used to measure the time between
     * readings.
     */
    private var lastEventNanos = 0L
    /**
     * Bounds offsetX to the range from -maxOffset to maxOffset.
     */
    @JvmField var maxOffset = 0.0f
    @JvmField var scaleFactor = 1.0f
    var state = 0
    @JvmField var tapped = false
    /**
     * Single slot whose bitmap release() recycles.
     */
    @JvmField val bitmapHolder = arrayOfNulls<Bitmap>(1)

    init {
        isPanoramic = promoItem.creativeData.panoramicView
    }

    /** Panoramic creatives are moved by tilting, so the pager's arrows are hidden for them. */
    val hideArrows: Boolean
        get() = isPanoramic

    /** A portrait creative shown in landscape narrows the pager to its own width; 0 otherwise. */
    val pagerWidth: Int
        get() = if (landscape && needsScale) creativeImage.width else 0

    /** Applies scaleFactor to the creative image once it has been laid out. */
    fun applyScale() {
        creativeImage.scaleX = scaleFactor
        creativeImage.scaleY = scaleFactor
    }

    /**
     * FIT_CENTER shows the whole image, letterboxed if needed; CENTER_CROP fills the view and cuts
     * off the overflow.
     */
    fun setScaleFit(fit: Boolean) {
        if (fit) {
            creativeImage.scaleType = ImageView.ScaleType.FIT_CENTER
        } else {
            creativeImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }

    /**
     * An image handler that is not ready goes straight to the bundled fallback. Otherwise a static
     * creative first gets its constraints, and the image is then loaded off the main thread by
     * PanoramicImageLoader.
     */
    fun bindCreative(view: ImageView, handler: PromoImageHandler, isStatic: Boolean) {
        if (!handler.isReady()) {
            showFallback(view, isStatic)
            return
        }
        if (isStatic) {
            val constraintSet = ConstraintSet()
            // Height follows the content while width fills the space between the constraints set
            // below.
            constraintSet.constrainHeight(view.id, -2) // ConstraintLayout.LayoutParams.WRAP_CONTENT
            constraintSet.constrainWidth(view.id, 0) // ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
            // Ordinal 1 pins all four sides to the parent (ConstraintSet LEFT, RIGHT, TOP, BOTTOM
            // to parent id 0), ordinal 2 pins left, right and bottom, and any other value pins
            // left, right and top.
            when (promoItem.creativeData.overlayImagePosition.ordinal) {
                1 -> {
                    constraintSet.connect(view.id, 1, 0, 1)
                    constraintSet.connect(view.id, 2, 0, 2)
                    constraintSet.connect(view.id, 3, 0, 3)
                    constraintSet.connect(view.id, 4, 0, 4)
                }
                2 -> {
                    constraintSet.connect(view.id, 1, 0, 1)
                    constraintSet.connect(view.id, 2, 0, 2)
                    constraintSet.connect(view.id, 4, 0, 4)
                }
                else -> {
                    constraintSet.connect(view.id, 1, 0, 1)
                    constraintSet.connect(view.id, 2, 0, 2)
                    constraintSet.connect(view.id, 3, 0, 3)
                }
            }
            // Assumes the container is a ConstraintLayout; any other layout type throws a
            // ClassCastException.
            constraintSet.applyTo(container as ConstraintLayout)
        }
        CompatExecutors.networkExecutor.execute(PanoramicImageLoader(this, handler, isStatic, view))
    }

    /**
     * The views drop their drawables before the bitmap is recycled, so none of them still draws it
     * afterwards.
     */
    fun release() {
        container.removeAllViews()
        creativeImage.setImageDrawable(null)
        backgroundImage.setImageDrawable(null)
        ctaButton.setBackgroundDrawable(null)
        val bitmap = bitmapHolder[0]
        bitmap?.recycle()
    }

    /**
     * Runs only when the creative has a video URL and its loader reports ready. The video view is
     * then shown and the image hidden (visibility 0 and 4).
     */
    @SuppressLint("ClickableViewAccessibility")
    fun initVideo() {
        videoView = container.findViewById<NewsVideoView>(R.id.player_view)
        val item = promoItem
        if (item.creativeData.videoUrl != null && item.videoLoader?.isReady() == true) {
            val video = videoView!!
            video.visibility = 0
            creativeImage.visibility = 4
            video.videoUrl = item.videoLoader.url
            video.newsView = this
            // The player is built only the first time, so calling this again only rebinds the URL,
            // the owner and the touch listener.
            if (video.player == null) {
                LogUtils.logger.javaClass
                video.preferences = video.context.getSharedPreferences("NewsHelper.VideoNews", 0)
                video.setKeepContentOnPlayerReset(true)
                video.soundButton = video.findViewById<ImageView>(R.id.news_image_sound)!!
                val player = ExoPlayer.Builder(video.context).build()
                // Sound defaults to on when no preference is stored; a stored false mutes the new
                // player and shows the off icon.
                if (video.preferences.getBoolean("soundPreference", true)) {
                    video.soundButton.setImageResource(R.drawable.news_sound_on)
                } else {
                    video.soundButton.setImageResource(R.drawable.news_sound_off)
                    player.volume = 0.0f
                }
                player.addListener(NewsPlayerListener(video))
                video.soundButton.setOnClickListener(ActionClickListener(1, video))
                video.setPlayer(player)
                // A timeout of 0 keeps the player controller from hiding on its own.
                video.setControllerShowTimeoutMs(0)

                // Keep the sound button below the display cutout
                val topInset = DisplayObstructionsFactory.getInstance(activity!!).safeArea.value.top
                // A top inset of 0 means there is no cutout, and the XML margins stay as they are.
                if (topInset > 0) {
                    val layoutParams = video.soundButton.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.setMargins(layoutParams.leftMargin, topInset, layoutParams.rightMargin,
                        layoutParams.bottomMargin)
                    video.soundButton.layoutParams = layoutParams
                }

                // The single video replaces the player's playlist.
                player.setMediaItem(MediaItem.fromUri(Uri.parse(video.videoUrl)))
                player.prepare()
            }
            // Consumes every touch so the video view itself never handles it; gestureDetector must
            // already be set before the first touch.
            video.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    gestureDetector.onTouchEvent(event)
                    return true
                }
            })
        }
    }

    /**
     * Repeated calls are harmless because of the sensorsActive guard; the image snaps back to its
     * starting x.
     */
    fun stopSensors() {
        if (!sensorsActive) return
        sensorsActive = false
        sensorManager?.unregisterListener(this)
        creativeImage.x = baseX
    }

    /**
     * Showing the video flags textureVisible, which blocks later autoplay in setVisible. The video
     * is swapped for the static image and CTA only when the player renders through a TextureView.
     * Hiding the video just pauses it.
     */
    fun setVideoVisible(visible: Boolean) {
        val v = videoView
        if (v != null) {
            if (visible) {
                textureVisible = true
                if (v.videoSurfaceView is TextureView) {
                    creativeImage.visibility = 0
                    ctaButton.visibility = 0
                    // The background image is shown only when the creative has an overlay loader.
                    if (promoItem.overlayLoader != null) {
                        backgroundImage.visibility = 0
                    }
                    v.visibility = 4
                }
            } else {
                v.setPlayWhenReady(false)
            }
        }
    }

    /**
     * Gyroscope readings use the rotation rate about the y axis with a dead zone of 0.005 rad/s.
     * Accelerometer readings use x-axis acceleration with a dead zone of 0.25 m/s².
     */
    override fun onSensorChanged(event: SensorEvent) {
        if (!sensorsActive) return

        if (useGyroscope && event.sensor.type == Sensor.TYPE_GYROSCOPE) {
            applyGyroOffset(event.values[1], event.timestamp, 0.005f)
        } else if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            applyGyroOffset(event.values[0], event.timestamp, 0.25f)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /**
     * Readings within the dead zone move nothing but still advance the timestamps, so each shift
     * covers only the time since the last event.
     */
    fun applyGyroOffset(value: Float, timestamp: Long, factor: Float) {
        if (lastEventTime != 0.0f && Math.abs(value) > factor) {
            // Elapsed nanoseconds to seconds, scaled rotation in degrees
            val shift = ((timestamp - lastEventNanos) * 1e-9 * value * 7.5 * 180.0 / Math.PI).toFloat()
            // With maxOffset 40 and offsetX 39.5, a shift of 0.86 is clamped to 40 instead of
            // 40.36.
            offsetX = when {
                offsetX + shift > maxOffset -> maxOffset
                offsetX + shift < -maxOffset -> -maxOffset
                else -> offsetX + shift
            }
            creativeImage?.x = baseX + offsetX
        }
        lastEventTime = timestamp.toFloat()
        lastEventNanos = timestamp
    }

    /**
     * A non-static creative gets the bundled default image. For a static one, only the visibility
     * bookkeeping below runs.
     */
    fun showFallback(view: ImageView, isStatic: Boolean) {
        if (!isStatic) {
            val ctx: Context? = activity
            if (ctx != null) {
                // The resource flag together with portrait orientation selects the _l variant;
                // every other case uses the plain default.
                val res = if (ctx.resources.getBoolean(R.bool.selsaNixLandscapeMark) && !landscape) {
                    R.drawable.default_promo_creative_l
                } else {
                    R.drawable.default_promo_creative
                }
                val drawable = ContextCompat.getDrawable(ctx, res) as BitmapDrawable
                val bitmap = drawable.bitmap
                // A portrait bitmap in landscape gets a wrap-content width and the scale factor
                // from resources. needsScale then also narrows pagerWidth.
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
            try {
                backgroundImage.setImageBitmap(null)
            } catch (t: Throwable) {
                LogUtils.logger.javaClass
            }
            // Posted to the main looper so the scale is applied after the new layout params take
            // effect.
            if (needsScale) {
                Handler(Looper.getMainLooper()).post { applyScale() }
            }
        }
        val item = promoItem
        val key = item.creativeData.creativeId
        // The first call for a creative id stores isStatic and continues. A later call with the
        // same value returns early. A different value continues without changing the cache.
        if (SelsaNixController.visibilityCache!!.get(key) == null) {
            SelsaNixController.visibilityCache!!.put(key, isStatic)
        } else if (SelsaNixController.visibilityCache!!.get(key) == isStatic) {
            return
        }
        val tracker = promoManager
        val req = promoRequest
        LogUtils.logger.javaClass
        NewsInteractionTracker.checkHandlerRegistered(req, item)
        tracker.manager.isCurrent(req)
    }

    /**
     * When a ready video will play, the image is loaded but kept invisible. The progress bar is
     * hidden either way (visibility 8).
     */
    fun showBitmap(view: ImageView, bitmap: Bitmap) {
        view.setImageBitmap(bitmap)
        val handler = promoItem.videoLoader
        if (handler != null && handler.isReady()) {
            view.visibility = 4
        }
        progressBar.visibility = 8
    }

    /**
     * The visible flag is set before startSensors because startSensors refuses to run while
     * visible is false.
     */
    fun setVisible(visible: Boolean) {
        if (visible) {
            this.visible = true
            startSensors()
            promoManager.onShow(promoRequest, promoItem)
            if (!textureVisible) {
                // Autoplay is skipped once the texture path has shown the static image, and for
                // creatives without video.
                videoView?.setPlayWhenReady(true)
            }
        } else {
            this.visible = false
            stopSensors()
            videoView?.setPlayWhenReady(false)
        }
    }

    /**
     * Sensors run only for a visible panoramic creative whose image is tagged "panoramic". Any
     * other tag stops sensors that are already running.
     */
    fun startSensors() {
        if (!isPanoramic || !visible) return
        if (creativeImage.tag !== "panoramic") {
            stopSensors()
            return
        }
        // Stopping first restores the image to its previous base before a new base is read below.
        stopSensors()
        if (sensorManager == null) {
            // The manager is fetched once; the gyroscope is preferred when the device supports it,
            // and the accelerometer is used otherwise.
            sensorManager = activity!!.getSystemService("sensor") as SensorManager?
            if (sensorManager == null) {
                return
            }
            useGyroscope = ServiceLocator.environmentInfo.getDeviceInfo().isFeatureSupported("gyroscope")
            if (!useGyroscope && !ServiceLocator.environmentInfo.getDeviceInfo().isFeatureSupported("accelerometer")) {
                return
            }
        }

        val mgr = sensorManager!!
        if (useGyroscope) {
            // Delay 0 is SENSOR_DELAY_FASTEST for the gyroscope, and delay 1 is SENSOR_DELAY_GAME
            // for the accelerometer.
            mgr.registerListener(this, mgr.getDefaultSensor(Sensor.TYPE_GYROSCOPE), 0)
        } else {
            mgr.registerListener(this, mgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 1)
        }

        baseX = creativeImage.x
        offsetX = 0.0f
        lastEventTime = 0.0f

        // The shared adapter remembers the view whose sensors run, so the previous holder is
        // stopped before this view takes its place.
        val helper = promoHelper
        if (helper != null) {
            val prev = helper.pendingHolder
            if (prev != null && prev != this) {
                prev.stopSensors()
            }
            helper.pendingHolder = this
            helper.playerState?.bindPromo(this)
        }
        // Set last, so onSensorChanged ignores readings until the base position and offset have
        // been reset.
        sensorsActive = true
    }

    /**
     * A confirmed single tap does nothing without a host plugin, but it is always reported as
     * handled.
     */
    inner class TapListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
            val plugin = host
            if (plugin != null) {
                val tracker = promoManager
                val req = promoRequest
                val item = promoItem
                val act = plugin.activity
                LogUtils.logger.javaClass
                NewsInteractionTracker.checkHandlerRegistered(req, item)
                val success = tracker.manager.isCurrent(req)
                // Whether the promo should close after the click comes from the request data,
                // which is assumed to be NewsData.
                tracker.pending = (req.data as NewsData).closeOnClick

                val reporter = tracker.reporter
                LogUtils.logger.javaClass
                val analytics = ServiceLocator.analytics
                // The click event carries 1 or 0, depending on whether the request is still
                // current, together with the news type and the creative's JSON.
                val result = if (success) 1L else 0L
                val newsType = reporter.newsType
                val data = item.creativeData.toJson().toString()
                analytics.logEvent(
                    AnalyticsEvent(
                        groupId = "promo-main",
                        eventId = "creative-click",
                        data = data,
                        param3 = result,
                        param1 = newsType
                    )
                )

                val ih = item.videoLoader
                // The click URL is tagged with the content type, so a ready video gives
                // "...&cT=video" and anything else gives "...&cT=static".
                val suffix = if (ih != null && ih.isReady()) "&cT=video" else "&cT=static"
                val base = item.creativeData.clickUrl + suffix
                val action = item.creativeData.actionUrl

                // With an action URL, the click URL is sent in the background and the action URL
                // is opened. Without one, the click URL is opened directly.
                if (StreamUtils.isNotEmpty(action)) {
                    LogUtils.logger.javaClass
                    CompatExecutors.defaultExecutor.execute(ScreenTask(tracker, base, "Error in click response"))
                    NewsInteractionTracker.openUrl(act, action)
                } else {
                    NewsInteractionTracker.openUrl(act, base)
                }

                val video = videoView
                if (video != null) {
                    val ih2 = promoItem.videoLoader
                    // Only a ready video that is currently visible is paused.
                    if (ih2 != null && ih2.isReady() && video.visibility == 0) {
                        video.setPlayWhenReady(false)
                    }
                }
                tapped = true
            }
            return true
        }
    }
}
