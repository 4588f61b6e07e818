package com.ixtenix.inventory.api.core

/**
 * The ad units an SDK answer came from; type names the format (for example "interstitial").
 */
class AdUnits(val type: Type?) {
    class Type(val id: String)
}
