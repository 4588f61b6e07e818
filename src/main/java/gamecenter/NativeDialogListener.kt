/*
 * Relays game-center unavailability to the engine as a NativeInterface dialog-cancelled message
 * with an empty payload.
 */
package gamecenter

import gamecenter2.GameCenter

class NativeDialogListener(
    private val owner: FelisGameCenterBinding
) : GameCenter.AvailabilityListener {

    override fun onUnavailable() {
        owner.engineMessenger.sendMessage("NativeInterface", "_NativeDialogCancelled", "")
    }
}
