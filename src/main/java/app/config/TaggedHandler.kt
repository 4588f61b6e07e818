/*
 * Each method casts the captured value to the type it needs, so pairing a type with the wrong
 * value fails with ClassCastException.
 */
package app.config

import android.content.Context

import analytics.PlaybackAnalyticsListener

import common.FindPurchaseCoroutine
import common.MathUtils

import sdk.config.DbOpenHelper

import dbimpl.DefaultDbOpenHelper

import extractor.SeekSearcher
import extractor.StreamMetadata

import playback.PlaybackStatus

import player.MediaDetails
import player.PlaybackPlayer
import player.TrackGroups

// One class backing several single-method interfaces: [type] selects the event and [value] holds the captured argument.
internal class TaggedHandler(val type: Int, val value: Any) : SeekSearcher.TimestampConverter, DbOpenHelper.Factory, FindPurchaseCoroutine.ListenerA {
    /**
     * Converts microseconds to a sample index, constrained to 0..totalSamples-1; for example,
     * 500,000 us at 44,100 Hz gives 22,050.
     */
    override fun clamp(timeUs: Long): Long {
        val thisRef = value as StreamMetadata
        return MathUtils.constrain(timeUs * thisRef.sampleRate / 1000000L, 0L, thisRef.totalSamples - 1L)
    }

    /**
     * Only name and callback come from the given configuration; the no-backup directory and data
     * loss on recovery are forced on.
     */
    override fun create(configuration: DbOpenHelper.Configuration): DbOpenHelper {
        val context = value as Context
        val builder = DbOpenHelper.Configuration.builder(context)
        builder.name = configuration.name
        builder.callback = configuration.callback
        builder.useNoBackupDirectory = true
        builder.allowDataLossOnRecovery = true
        val config = builder.build()
        return DefaultDbOpenHelper(config.context, config.name, config.callback, config.useNoBackupDirectory, config.allowDataLossOnRecovery)
    }

    /**
     * Types 2, 3 and 4 select the status, media details and track group callbacks; other types
     * return without calling the listener.
     */
    override fun invoke(listener: Any?) {
        val thisRef = value
        when (type) {
            2 -> (listener as PlaybackPlayer.Listener).onStatusDetailsChanged((thisRef as PlaybackStatus).details)
            3 -> (listener as PlaybackPlayer.Listener).onMediaDetailsChanged(thisRef as MediaDetails)
            4 -> (listener as PlaybackPlayer.Listener).onTrackGroupsChanged(thisRef as TrackGroups)
            else -> return
        }
    }

    /**
     * Builds a type 5 handler holding the list; the event time is not stored, and invoke ignores
     * type 5.
     */
    constructor(eventTime: PlaybackAnalyticsListener.EventTime, list: List<*>) : this(5, list)
}
