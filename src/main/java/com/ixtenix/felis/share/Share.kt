package com.ixtenix.felis.share

import android.graphics.Bitmap
import android.net.Uri

interface Share {
    /**
     * Share an image from the application assets
     * @param fullAssetPath path to image inside application assets.
     * */
    fun shareAssetsImage(fullAssetPath: String)

    /**
     * Share bitmap image
     * @param title optional parameter with sharing dialog title.
     * */
    fun shareBitmapImage(image: Bitmap, title: String? = null)

    /**
     * Title may be null; body is always required.
     */
    fun shareText(title: String?, body: String)

    fun shareScreenshot()

    /**
     * Suspending; the result may be null, so callers must handle that case.
     */
    suspend fun resolveAssetUri(fullAssetPath: String): Uri?

    /**
     * Shares the video file at [path]; false when the file is missing or nothing can share it.
     */
    suspend fun shareVideo(path: String): Boolean
}
