package com.ixtenix.felis.ads.banner

import android.view.ViewGroup
import kotlinx.coroutines.flow.Flow

/**
 * A banner ad unit shown inside a host container; its size changes come as (width, height) pairs.
 */
interface Banner {
    enum class Position { TOP, BOTTOM }

    /**
     * sizeUpdate gets the flow of (width, height) pairs, or null when the container is gone.
     */
    fun show(container: ViewGroup, sizeUpdate: (Flow<Pair<Int, Int>>?) -> Unit, onClick: () -> Unit)

    fun hide()

    fun setPosition(position: Position)
}
