package com.ixtenix.felis.core.info.uid.share

import androidx.core.content.FileProvider

/**
 * Adds nothing to FileProvider except an empty companion object.
 */
class LocalUidFileProvider : FileProvider() {
    companion object
}
