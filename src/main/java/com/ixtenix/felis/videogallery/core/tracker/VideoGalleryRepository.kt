/*
 * Stores the video gallery tracker's session, video, ads and screen as JSON strings in
 * SharedPreferences, plus a sequence number kept as a long. save writes all four in one editor.
 * load reads one key back and returns null when that key is absent.
 */
package com.ixtenix.felis.videogallery.core.tracker

import android.content.SharedPreferences
import com.ixtenix.felis.videogallery.core.tracker.model.Ads
import com.ixtenix.felis.videogallery.core.tracker.model.Screen
import com.ixtenix.felis.videogallery.core.tracker.model.Session
import com.ixtenix.felis.videogallery.core.tracker.model.Video
import injection.JsonSerializer

/**
 * Keeps the tracker's state of an unfinished gallery visit in preferences, as JSON.
 */
internal class VideoGalleryRepository(
    val sharedPreferences: SharedPreferences,
    val jsonParser: JsonSerializer
) {
    /**
     * Each entry's key is the preference name; renaming one orphans whatever is already stored
     * under the old name.
     */
    enum class StorageKey(val key: String) {
        Sequence("video-gallery-sequence"),
        Session("video-gallery-session"),
        Video("video-gallery-video"),
        Ad("video-gallery-ad"),
        Screen("video-gallery-screen")
    }

    inline fun <reified T : Any> load(storageKey: StorageKey): T? = when {
        !sharedPreferences.contains(storageKey.key) -> null
        // The sequence is read as a long, so T must be Long for this key; with reified T the cast
        // is checked and throws otherwise.
        storageKey == StorageKey.Sequence -> sharedPreferences.getLong(storageKey.key, 0L) as T
        else -> sharedPreferences.getString(storageKey.key, null)?.let { jsonParser.fromJson(T::class.java, it) }
    }

    /**
     * All four changes go into a single edit and become one apply, which writes to disk in the
     * background.
     */
    fun save(session: Session?, video: Video?, ads: Ads?, screen: Screen?) {
        sharedPreferences.edit()
            .putJson(StorageKey.Session, Session::class.java, session)
            .putJson(StorageKey.Video, Video::class.java, video)
            .putJson(StorageKey.Ad, Ads::class.java, ads)
            .putJson(StorageKey.Screen, Screen::class.java, screen)
            .apply()
    }

    /**
     * A null value removes the key rather than storing JSON, so a later load of it returns null
     * instead of stale data.
     */
    private fun <T> SharedPreferences.Editor.putJson(storageKey: StorageKey, type: Class<T>, value: T?) =
        if (value == null) remove(storageKey.key) else putString(storageKey.key, jsonParser.toJson(type, value))
}
