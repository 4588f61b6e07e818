package com.ixtenix.engine.obstructions

/**
 * Engine-facing display obstructions.
 */
interface DisplayObstructionsBinding {
    /**
     * @return the current obstructions and safe area as DisplayObstructionsInfoChangeMessage JSON
     */
    fun getDisplayObstructionsInfo(): String
}
