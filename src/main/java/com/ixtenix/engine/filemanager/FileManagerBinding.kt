package com.ixtenix.engine.filemanager

/**
 * Engine-facing file operations; each call takes the name of the engine object that receives its
 * result.
 */
interface FileManagerBinding {

    /**
     * Share file
     *
     * @param filePath Address of the file we want to share
     * @param callbackName Address of the unity's object (game object) that should receive callback
     */
    fun shareFile(filePath: String, callbackName: String)

    /**
     * Share text
     *
     * @param text Text we want to share
     * @param callbackName Address of the unity's object (game object) that should receive callback
     */
    fun shareText(text: String?, callbackName: String)

    fun saveFileToGallery(path: String, callback: String)
}
