package com.ixtenix.felis.core.info.uid.share

import e0.b_2

/**
 * Adds nothing to b_2 except an empty companion object.
 */
class LocalUidFileProvider : b_2() {
    companion object
}
