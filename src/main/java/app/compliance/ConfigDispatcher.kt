/*
 * Implements several unrelated callback interfaces in one class, and the kind number chosen at
 * construction decides what the shared methods do. For fromBundle, kind 4 rebuilds live-playback
 * settings and any other kind rebuilds a binary rating. Codec ranking, window-inset padding and
 * executor lookup work the same for every kind. The companion holds small string-joining helpers.
 */
package app.compliance

import analytics.PlaybackAnalyticsListener
import android.os.Bundle
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import checks.Preconditions
import codec.CodecInfo
import codec.CodecSelector
import com.a11.compliance.core.renderer.ComplianceWebViewActivity
import com.google.firebase.concurrent.ExecutorsRegistrar
import engine.ExecutorFactory
import engine.ExecutorRequest
import media.BinaryRating
import media.BundleSerializable
import media.EventFlags
import media.MediaEntry
import media.Playback
import media.RatingBase
import mediautil.ListenerRegistry
import mediautil.Platform
import java.util.concurrent.ScheduledExecutorService

/**
 * Callback implementation shared by several callers; [kind] selects the behavior
 * of the methods that serve more than one of them.
 */
class ConfigDispatcher(val kind: Int) : ExecutorFactory<Any>, OnApplyWindowInsetsListener,
    BundleSerializable.Creator<BundleSerializable>, ListenerRegistry.ListenerA<Any>, ListenerRegistry.ListenerB<Any>,
    CodecSelector.PlaybackListener<Any> {

    /**
     * The event-time constructors ignore their event and value arguments and keep only a kind: 9
     * for the float variant and 12 for the exception variant.
     */
    constructor(eventTime: PlaybackAnalyticsListener.EventTime, value: Float) : this(9)

    constructor(eventTime: PlaybackAnalyticsListener.EventTime, error: Exception) : this(12)

    /**
     * The Boolean flag is dropped, and the caller-supplied kind is stored unchanged.
     */
    constructor(eventTime: PlaybackAnalyticsListener.EventTime, flag: Boolean, kind: Int) : this(kind)

    /**
     * Ignores the request and returns the object held by ExecutorsRegistrar.a, cast to a scheduled
     * executor; the cast throws if that object is of another type.
     */
    override fun create(request: ExecutorRequest): Any {
        return ExecutorsRegistrar.a.get() as ScheduledExecutorService
    }

    override fun invoke(o: Any) {
        when (kind) {
            // Only kind 8 calls into the listener; the other branches just cast, so an object of
            // the wrong type throws ClassCastException.
            8 -> (o as Playback.Listener).onPlaybackEvent()
            9 -> (o as PlaybackAnalyticsListener).javaClass
            10 -> (o as PlaybackAnalyticsListener).javaClass
            12 -> (o as PlaybackAnalyticsListener).javaClass
            else -> (o as PlaybackAnalyticsListener).javaClass
        }
    }

    /**
     * Scores a codec by name: 1 for names starting with OMX.google or c2.android, -1 for the MTK
     * raw decoder below API 26, and 0 otherwise. For example, c2.android.aac.decoder scores 1 and
     * OMX.qcom.video.decoder scores 0.
     */
    override fun rankCodec(o: Any): Int {
        val name : String = (o as CodecInfo).name
        var codecScore = 0

        // The platform's own software codecs rank highest.
        // The MTK raw audio decoder is avoided before API 26.
        if (!name.startsWith("OMX.google") && !name.startsWith("c2.android")) {
            if (Platform.SDK_INT < 26 && name == "OMX.MTK.AUDIO.DECODER.RAW") {
                codecScore = -1
            }
        } else {
            codecScore = 1
        }
        return codecScore
    }

    override fun onApplyWindowInsets(view: View, compat: WindowInsetsCompat): WindowInsetsCompat {
        val flag = ComplianceWebViewActivity.DEFAULT_FLAG
        // Pad the view by the status bar and display cutout insets.
        val insets = compat.getInsets(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout())
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
        // Returning CONSUMED means views further down the hierarchy get no insets to apply again.
        return WindowInsetsCompat.CONSUMED
    }

    override fun onEvent(o: Any, p: EventFlags) {
        o as PlaybackAnalyticsListener
    }

    override fun fromBundle(bundle: Bundle): BundleSerializable {
        return when(kind) {
            // Each absent key falls back to the fixed default written beside it instead of
            // failing.
            4 -> return MediaEntry.LiveSettings(
                bundle.getLong(MediaEntry.LiveSettings.FIELD_TARGET_OFFSET, -9223372036854775807L),
                bundle.getLong(MediaEntry.LiveSettings.FIELD_MIN_OFFSET, -9223372036854775807L),
                bundle.getLong(MediaEntry.LiveSettings.FIELD_MAX_OFFSET, -9223372036854775807L),
                bundle.getFloat(MediaEntry.LiveSettings.FIELD_MIN_SPEED, -3.4028235E38f),
                bundle.getFloat(MediaEntry.LiveSettings.FIELD_MAX_SPEED, -3.4028235E38f)
            )
            else -> {
                // The bundle must carry rating type 3, or Preconditions.checkArgument rejects it
                // before any rating is built.
                Preconditions.checkArgument(bundle.getInt(RatingBase.FIELD_TYPE, -1) == 3);
                // An unrated bundle yields BinaryRating(); a rated one takes the positive flag,
                // which defaults to false when absent.
                if (bundle.getBoolean(BinaryRating.FIELD_RATED, false)) {
                    BinaryRating(bundle.getBoolean(BinaryRating.FIELD_POSITIVE, false))
                } else BinaryRating();

            }
        }
    }

    companion object {
        @JvmStatic
        fun concat(first: String, second: String): String {
            return first + second
        }

        @JvmStatic
        fun newBuilder(text: String): StringBuilder {
            return StringBuilder().append(text)
        }

        @JvmStatic
        fun buildString(capacity: Int, text: String, expression: String): String {
            // Only text is appended, and capacity only sizes the builder up front.
            val result = StringBuilder(capacity).append(text).toString();
            return result
        }

        @JvmStatic
        fun concatPair(first: String, second: String): String {
            return StringBuilder(first).append(second).toString();
        }

        @JvmStatic
        fun concatTriple(first: String, second: String, third: String): String {
            return StringBuilder(first).append(second).append(third).toString();
        }
    }
}
