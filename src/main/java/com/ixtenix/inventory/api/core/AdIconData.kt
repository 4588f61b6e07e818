package com.ixtenix.inventory.api.core

import androidx.annotation.Keep

/**
 * Holds ad icon data.
 *
 * @property iconUrl URL pointing to the icon image
 * @property name Ad name
 **/
@Keep
data class AdIconData(
    var adId: String,
    val iconUrl: String,
    val name: String,
)
